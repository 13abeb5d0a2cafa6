package com.lorrodor.busytruck;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int background=0x7f020001;
        public static final int brick=0x7f020002;
        public static final int corn=0x7f020003;
        public static final int diamond=0x7f020004;
        public static final int emerald=0x7f020005;
        public static final int exchange=0x7f020006;
        public static final int gamerule=0x7f020007;
        public static final int gas=0x7f020008;
        public static final int gold=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int menu_pause=0x7f02000b;
        public static final int menu_preferences=0x7f02000c;
        public static final int menu_restart=0x7f02000d;
        public static final int menu_resume=0x7f02000e;
        public static final int oil=0x7f02000f;
        public static final int ruby=0x7f020010;
        public static final int soy=0x7f020011;
        public static final int truck=0x7f020012;
        public static final int uihelp=0x7f020013;
        public static final int wheat=0x7f020014;
    }
    public static final class id {
        public static final int helppic=0x7f080008;
        public static final int pause=0x7f08000a;
        public static final int play=0x7f08000b;
        public static final int preferences=0x7f08000d;
        public static final int resume=0x7f08000c;
        public static final int startButton=0x7f080000;
        public static final int stopButton=0x7f080001;
        public static final int txt=0x7f080009;
        public static final int txt1=0x7f080002;
        public static final int txt2=0x7f080003;
        public static final int txt3=0x7f080004;
        public static final int txt4=0x7f080005;
        public static final int txt5=0x7f080006;
        public static final int txt6=0x7f080007;
    }
    public static final class layout {
        public static final int futuresdata=0x7f030000;
        public static final int helpview=0x7f030001;
        public static final int sinastock=0x7f030002;
    }
    public static final class menu {
        public static final int opt_menu=0x7f070000;
    }
    public static final class raw {
        public static final int bgmusic=0x7f050000;
        public static final int die=0x7f050001;
        public static final int dump=0x7f050002;
        public static final int eat=0x7f050003;
        public static final int fast=0x7f050004;
        public static final int full=0x7f050005;
        public static final int slow=0x7f050006;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int game_over=0x7f06000a;
        public static final int menu_pause=0x7f060003;
        public static final int menu_prefs=0x7f060005;
        public static final int menu_resume=0x7f060004;
        public static final int menu_start=0x7f060001;
        public static final int menu_stop=0x7f060002;
        public static final int paused=0x7f06000b;
        public static final int start=0x7f060008;
        public static final int stop=0x7f060009;
        public static final int touchtoplay=0x7f060007;
        public static final int welcome=0x7f060006;
    }
    public static final class xml {
        public static final int helpmenu=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int ui_prefs=0x7f040002;
    }
}
