package com.dorsalia.videomaker;

public final class R {
    public static final class array {
        public static final int effects_array=0x7f070001;
        public static final int music_array=0x7f070000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background1=0x7f020001;
        public static final int camera=0x7f020002;
        public static final int fadddedlist=0x7f020003;
        public static final int faddedflashoff=0x7f020004;
        public static final int faddedflashon=0x7f020005;
        public static final int faddedsetting=0x7f020006;
        public static final int faddedstop=0x7f020007;
        public static final int flashoff=0x7f020008;
        public static final int flashon=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int list=0x7f02000b;
        public static final int play=0x7f02000c;
        public static final int playbutton=0x7f02000d;
        public static final int recordcamera=0x7f02000e;
        public static final int settings=0x7f02000f;
        public static final int share=0x7f020010;
        public static final int stop=0x7f020011;
        public static final int upgrade=0x7f020012;
    }
    public static final class id {
        public static final int CameraView=0x7f0a0000;
        public static final int PhoneVideoList=0x7f0a0014;
        public static final int Playutton=0x7f0a000b;
        public static final int RecordButton=0x7f0a0004;
        public static final int action_settings=0x7f0a0019;
        public static final int ad=0x7f0a000a;
        public static final int buttonCloseSettings=0x7f0a0012;
        public static final int chronometer=0x7f0a0007;
        public static final int effectsspinner=0x7f0a0011;
        public static final int helplnlayout=0x7f0a000c;
        public static final int imageHelp=0x7f0a000d;
        public static final int imageView1=0x7f0a0013;
        public static final int inappButton=0x7f0a0006;
        public static final int listbutton=0x7f0a0005;
        public static final int musicfilespinner=0x7f0a0010;
        public static final int settingButton=0x7f0a0003;
        public static final int settingLinearLayout=0x7f0a0001;
        public static final int surface_view=0x7f0a0018;
        public static final int textChooseMusic=0x7f0a000f;
        public static final int textHelp=0x7f0a000e;
        public static final int textVideoList=0x7f0a0015;
        public static final int togglebutton=0x7f0a0002;
        public static final int turnButton=0x7f0a0009;
        public static final int videoName=0x7f0a0016;
        public static final int videoSize=0x7f0a0017;
        public static final int zoomControls=0x7f0a0008;
    }
    public static final class layout {
        public static final int activity_in_app_billing=0x7f030000;
        public static final int activity_memory_alert=0x7f030001;
        public static final int activity_preocess_message=0x7f030002;
        public static final int activity_video_maker=0x7f030003;
        public static final int framelayout=0x7f030004;
        public static final int main=0x7f030005;
        public static final int settings_layout=0x7f030006;
        public static final int share_layout=0x7f030007;
        public static final int videolist=0x7f030008;
        public static final int videolistitem=0x7f030009;
        public static final int videoview=0x7f03000a;
    }
    public static final class menu {
        public static final int in_app_billing=0x7f090000;
        public static final int memory_alert=0x7f090001;
        public static final int preocess_message=0x7f090002;
        public static final int video_maker=0x7f090003;
    }
    public static final class raw {
        public static final int phirse=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
        public static final int select_effect=0x7f060004;
        public static final int select_music=0x7f060003;
        public static final int title_activity_in_app_billing=0x7f060005;
        public static final int title_activity_memory_alert=0x7f060007;
        public static final int title_activity_preocess_message=0x7f060006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
