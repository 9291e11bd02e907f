package com.selneren.lib.ui.common;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000d;
        public static final int activity_vertical_margin=0x7f08000e;
        public static final int margin_primary=0x7f080002;
        public static final int margin_double=0x7f080003;
        public static final int margin_row=0x7f080004;
        public static final int margin_half=0x7f080005;
        public static final int touch_target_size=0x7f080006;
        public static final int list_text_size=0x7f080007;
        public static final int tiny_text_size=0x7f080008;
        public static final int detail_large_text_size=0x7f080009;
        public static final int list_large_text_size=0x7f08000a;
        public static final int discovered_services_text_size=0x7f08000b;
        public static final int chooser_font_size=0x7f08000c;
    }
    public static final class drawable {
        public static final int ic_action_add=0x7f020007;
        public static final int ic_launcher=0x7f020014;
    }
    public static final class id {
        public static final int itemAbout=0x7f0e00dc;
        public static final int tvHeader=0x7f0e0006;
        public static final int tvSelectOne=0x7f0e0005;
        public static final int progressDiscovery=0x7f0e0003;
        public static final int container_discovered_service=0x7f0e007d;
        public static final int lblIpAddress=0x7f0e000f;
        public static final int lblPort=0x7f0e0011;
        public static final int btnAddManually=0x7f0e0004;
        public static final int edName=0x7f0e000e;
        public static final int edIpAddress=0x7f0e0010;
        public static final int lblName=0x7f0e000d;
        public static final int edPort=0x7f0e0012;
        public static final int edPassword=0x7f0e0046;
        public static final int edUsername=0x7f0e0044;
    }
    public static final class layout {
        public static final int dialog_about=0x7f030016;
        public static final int cred=0x7f030015;
        public static final int launcher_fragment=0x7f03001d;
        public static final int discovered_service_row=0x7f030017;
        public static final int add_header_launcher_fragment=0x7f030002;
        public static final int add_manually=0x7f030004;
        public static final int add_footer_launcher_fragment=0x7f030001;
    }
    public static final class menu {
        /** Main menu 
     */
        public static final int menu_main=0x7f0d0003;
    }
    public static final class string {
        public static final int library_name=0x7f070005;
        public static final int wifi_not_connected=0x7f07001b;
        public static final int add_manually_message=0x7f07000d;
        public static final int add=0x7f070007;
        public static final int currently_connected_to=0x7f07001e;
        public static final int port=0x7f070009;
        public static final int add_manually=0x7f070006;
        public static final int about_licenses=0x7f070012;
        public static final int about_eula=0x7f070011;
        public static final int ipAddress=0x7f070008;
        public static final int nodename=0x7f07000a;
        public static final int username=0x7f070016;
        public static final int about=0x7f070013;
        public static final int app_name=0x7f070000;
        public static final int add_manually_title=0x7f07000c;
        public static final int nodehint=0x7f07000b;
        public static final int title_about=0x7f070010;
        public static final int select_network=0x7f07001d;
        public static final int cred_positive=0x7f070018;
        public static final int dont_see_your_device_message=0x7f07000e;
        public static final int password=0x7f070017;
        public static final int wifi_radio_off=0x7f07001a;
        public static final int add_manually_positive=0x7f07000f;
        public static final int cancel=0x7f070019;
        public static final int add_credential_message=0x7f070015;
        public static final int add_credential=0x7f070014;
        public static final int enable_wifi=0x7f07001c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090002;
        public static final int AppTheme=0x7f090003;
        public static final int dicoveredService=0x7f090004;
        public static final int label=0x7f090005;
    }
}
