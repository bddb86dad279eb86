/*
 * Gson model for a banner list response: data holds the items, each carrying cover, media and link
 * fields; AppData parses a single item from push extras.
 */
package com.zalvomex.leji;

import java.io.Serializable;
import java.util.ArrayList;

public class BannnerListRequest {
    public ArrayList<BannnerListItem> data;
    public class BannnerListItem implements Serializable{
        public String coverImage;
        public double duration;
        public String desc;
        public int type;        //类型
        public double totalSize;
        public String id;
        public String title;            //标题
        public ArrayList<String> urlStrings;            //链接
    }
}
