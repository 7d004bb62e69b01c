/*
 * Collects key/value form fields and turns them into an OkHttp multipart/form-data body. Elements
 * whose media type starts with text/ become plain fields. All other elements treat their value as
 * a local file path and are attached as file parts with that media type.
 */
package com.zaltatro.showguys.framework.network;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MultipartForm {
	private ArrayList<FormElement> elements=new ArrayList<MultipartForm.FormElement>();
	private boolean isBinary;

	public void addElement(FormElement e) {
		if (e != null) {
			// Reflects only the most recently added element: adding a PNG and then a text field
			// leaves it false.
			isBinary = !e.mimeType.toString().toLowerCase().startsWith("text/");
			elements.add(e);
		}
	}

	public int getSize() {
		return elements.size();
	}

	/**
	 * 把表单转换成RequestBody
	 */
	public RequestBody toRequestBody() {
		MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
		int count = 0;
		for (FormElement element : elements) {
			if (!element.mimeType.toString().toLowerCase()
					.startsWith("text/")) {
				// The value is used as a file path, and RequestBody.create reads that file when
				// the body is written.
				File f = new File(element.getValue());
				// Fallback name, used only if UTF-8 URL encoding throws.
				String fn = "temp.png";
				try {
					fn = URLEncoder.encode(f.getName(), "utf8");
				} catch (UnsupportedEncodingException e1) {
				}
				// The counter advances only for file parts and keeps their names distinct: two
				// files both named a.png are sent as 1_a.png and 2_a.png.
				fn = ++count + "_" + fn;
				b.addFormDataPart(element.getKey(), fn,
						RequestBody.create(element.mimeType, f));

			} else {
				b.addFormDataPart(element.getKey(), element.value);
			}
		}
		return b.build();
	}

	/**
	 * 打印表单
	 */
	@Override
	public String toString() {
		StringBuffer tmpStr = new StringBuffer();
		for (FormElement e : elements) {
			tmpStr.append(e.toString() + "\n");
		}
		return "Form{" + "elements=" + tmpStr.toString() + ", isBinary="
				+ isBinary + '}';
	}

	/**
	 * 表单元素
	 */
	public static class FormElement {
		private String key;
		private MediaType mimeType;
		private String value;

		/**
		 * @param mimeType
		 *            数据类型，用于设置HTTP头信息
		 * @param key
		 *            表单的键
		 * @param value
		 *            表单的值
		 */
		public FormElement(MediaType mimeType, String key, String value) {
			this.mimeType = mimeType;
			this.value = value;
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return "Element{" + "key='" + key + '\'' + ", mimeType="
					+ mimeType + ", value='" + value + '\'' + '}';
		}
	}
}
