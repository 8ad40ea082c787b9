package ulf.modernui.metroicons;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appinfo=0x7f020000;
        public static final int delete=0x7f020001;
        public static final int extract=0x7f020002;
        public static final int ic_action_search=0x7f020003;
        public static final int ic_launcher=0x7f020004;
    }
    public static final class id {
        public static final int btnChoose=0x7f070000;
        public static final int deleteButton=0x7f07000d;
        public static final int extractButton=0x7f07000c;
        public static final int extract_sample_button=0x7f070009;
        public static final int hyperlink_1=0x7f070006;
        public static final int hyperlink_2=0x7f070003;
        public static final int iconsText=0x7f07000f;
        public static final int infoButton=0x7f07000e;
        public static final int layoutDialog=0x7f070001;
        public static final int menu_settings=0x7f070012;
        public static final int metroText=0x7f070010;
        public static final int progressBar=0x7f07000b;
        public static final int progressDialogMessage=0x7f070011;
        public static final int purchase_button=0x7f070008;
        public static final int relativeLayout1=0x7f07000a;
        public static final int textView_app_info=0x7f070007;
        public static final int textView_license_link_1=0x7f070002;
        public static final int textView_license_link_2=0x7f070004;
        public static final int textView_license_link_3=0x7f070005;
    }
    public static final class layout {
        public static final int chooser_list=0x7f030000;
        public static final int dialog_layout=0x7f030001;
        public static final int extract_sample_purchase_layout=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int main_layout=0x7f030004;
        public static final int progress_dialog_layout=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int menu_settings=0x7f040001;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
