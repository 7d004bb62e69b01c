/*
 * Prepares the bundled camera filters and describes them as FilterInfo lists. downloadFilters
 * copies each named zip out of the app assets and unpacks it under the filter directory on a
 * background thread. loadFilters builds the list from the same names with paths into that
 * directory, without checking that unpacking has finished or succeeded.
 */
package com.zaltatro.game.showguys.record.filter;

import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.showguys.framework.util.BackgroundExecutor;
import com.zaltatro.showguys.framework.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    private static final String  rootDir  =  StoragePaths.filterDir;
    private static final String zipDir = StoragePaths.filterDir+"zip/";

    /**
     * Each name is both the asset zip name and the folder the zip unpacks into.
     */
    private static final String[] FILTER_NAMES = new String[]{
            "rabbit_ears","beard","hat","sunglasses","apathy","heart","cat_face"
    };


    /**
     * Read by the same index as FILTER_NAMES, so both arrays must keep the same length and order.
     */
    private static final String[] FILTER_LABELS = new String[]{
            "兔耳","小须须","帽子","墨镜","冷漠","爱心","猫脸"
    };

    /**
     * Copies the bundled filter archives out of the assets and unpacks them into the filter directory.
     */
    public static void downloadFilters(){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String filterName: FILTER_NAMES){
                    String zipName = filterName+".zip";
                    boolean isSuccess = FileUtils2.copyAsset(AppController.getInstance().getContext(),"filter/"+zipName,zipDir+zipName,true);
                    if (isSuccess){
                        // A failed copy skips the unzip, and the zip file is deleted only after
                        // the unzip succeeds.
                        if(FileUtils2.unzip(zipDir+zipName,rootDir,true)){
                            FileUtils2.deleteRecursive(zipDir+zipName);
                        }
                    }
                }
            }
        });
    }



    /**
     * Returns 1 + FILTER_NAMES.length entries, 8 here, with the clear entry first and no icon URL,
     * matching FilterAdapter, which shows a fixed drawable at position 0. For "hat" the icon is
     * rootDir + "hat/ic.png" and srcPath is rootDir + "hat".
     */
    public static List<FilterInfo> loadFilters(){
        List<FilterInfo> filters = new ArrayList<>();
        FilterInfo info = new FilterInfo();
        info.clear = true;
        info.name="无";
        filters.add(info);
        for (int i=0;i<FILTER_NAMES.length;i++){
            String name = FILTER_NAMES[i];
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.name = FILTER_LABELS[i];
            filterInfo.iconUrl = rootDir+name+"/ic.png";
            filterInfo.srcUrl = zipDir+name;
            filterInfo.srcPath = rootDir+name;
            filters.add(filterInfo);
        }
        return filters;
    }


}
