/*
 * Maps a fixed set of text media types to their MIME strings; each MimeType constant stores its
 * string and returns it through getMimeType.
 */
package com.zaltatro.showguys.framework.network;

public class MimeTypes {

	public enum MimeType {
		CSS("text/csS"), H323("text/h323"), HTML("text/html"), IULS(
				"text/iuls"), PLAIN("text/plain"), RTX("text/richtext"), SCRIPTLET(
				"text/scriptlet"), TAB_SEPARATED_VALUES(
				"text/tab-separated-values"), WEBVIEWHTML("text/webviewhtml"), X_COMPONENT(
				"text/x-component"), X_SETEXT("text/x-setext"), X_VCARD(
				"text/x-vcard");

		/**
		 * Set once by the constructor and only read afterwards.
		 */
		private String mimeType;

		private MimeType(String type) {
			mimeType = type;
		}

		public String getMimeType() {
			return mimeType;
		}
	}


}
