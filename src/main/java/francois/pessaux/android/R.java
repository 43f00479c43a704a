package francois.pessaux.android;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blackColor=0x7f060000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int mainbg=0x7f020001;
        public static final int setupbg=0x7f020002;
    }
    public static final class id {
        public static final int button1=0x7f080010;
        public static final int button2=0x7f08000e;
        public static final int buttonCancelWebImagePick=0x7f080035;
        public static final int buttonClearSearchKeywords=0x7f08002c;
        public static final int buttonContinueGame=0x7f08000f;
        public static final int buttonDismissHelp=0x7f08000c;
        public static final int buttonHelpBack=0x7f08000b;
        public static final int buttonNextImages=0x7f080032;
        public static final int buttonOkWebImagePick=0x7f080034;
        public static final int buttonPreviousImages=0x7f080031;
        public static final int buttonSearch=0x7f08002d;
        public static final int buttonSetupCancel=0x7f08002a;
        public static final int buttonSetupOk=0x7f080029;
        public static final int editTextKeywords=0x7f08002b;
        public static final int frameLayoutPlayField=0x7f080007;
        public static final int gallerySearchResults=0x7f08002e;
        public static final int image=0x7f080001;
        public static final int itemAbout=0x7f080036;
        public static final int itemArrangePieces=0x7f080039;
        public static final int itemChangeBgColor=0x7f08003a;
        public static final int itemHelp=0x7f080037;
        public static final int itemLeaveJigsaw=0x7f08003b;
        public static final int itemQuit=0x7f080038;
        public static final int layout_root=0x7f080000;
        public static final int layoutrootmain=0x7f08000d;
        public static final int linearLayout1=0x7f080002;
        public static final int linearLayout2=0x7f080028;
        public static final int linearLayout3=0x7f080033;
        public static final int linearLayout4=0x7f08002f;
        public static final int spinnerResolutions=0x7f080024;
        public static final int tableLayout1=0x7f080009;
        public static final int tableRow1=0x7f080011;
        public static final int tableRow2=0x7f08000a;
        public static final int tableRow3=0x7f080019;
        public static final int tableRow4=0x7f080022;
        public static final int tableRow5=0x7f080025;
        public static final int tableRow50=0x7f080014;
        public static final int tableRow7=0x7f08001c;
        public static final int tableRow8=0x7f08001f;
        public static final int text=0x7f080003;
        public static final int text1=0x7f080004;
        public static final int text2=0x7f080005;
        public static final int text3=0x7f080006;
        public static final int textView1=0x7f080017;
        public static final int textView2=0x7f080023;
        public static final int textView3=0x7f08001a;
        public static final int textView4=0x7f080012;
        public static final int textView5=0x7f080026;
        public static final int textView6=0x7f080015;
        public static final int textView7=0x7f08001d;
        public static final int textView9=0x7f080020;
        public static final int textViewAvPieceSize=0x7f080027;
        public static final int textViewImageHeight=0x7f08001b;
        public static final int textViewImagePath=0x7f080013;
        public static final int textViewImageRotated=0x7f080016;
        public static final int textViewImageWidth=0x7f080018;
        public static final int textViewScaledImageHeight=0x7f080021;
        public static final int textViewScaledImageWidth=0x7f08001e;
        public static final int textViewSelImgSize=0x7f080030;
        public static final int webViewHelp=0x7f080008;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int game=0x7f030001;
        public static final int help=0x7f030002;
        public static final int main=0x7f030003;
        public static final int setup=0x7f030004;
        public static final int webimagepick=0x7f030005;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
        public static final int playmenu=0x7f070001;
    }
    public static final class raw {
        public static final int clipsound=0x7f040000;
        public static final int youpi=0x7f040001;
    }
    public static final class string {
        public static final int aboutMenuStr=0x7f050007;
        public static final int app_name=0x7f050000;
        public static final int arrangePiecesMenuStr=0x7f05000a;
        public static final int avPieceSizeStr=0x7f050017;
        public static final int backStr=0x7f05002e;
        public static final int cancelStr=0x7f05000e;
        public static final int chgBgColorMenuStr=0x7f05000b;
        public static final int clearStr=0x7f050024;
        public static final int continueSavedGameStr=0x7f050005;
        public static final int dismissStr=0x7f050001;
        public static final int downloadingStr=0x7f050026;
        public static final int errCreatingGameStr=0x7f050004;
        public static final int errLoadingSavegameStr=0x7f050003;
        public static final int errSavingSavegameStr=0x7f050019;
        public static final int fileNameHelpStr=0x7f05002f;
        public static final int gameSavedStr=0x7f05001b;
        public static final int helpMenuStr=0x7f050008;
        public static final int imageHeightStr=0x7f050014;
        public static final int imageNotAvailableStr=0x7f05002d;
        public static final int imagePathStr=0x7f050012;
        public static final int imageRotatedStr=0x7f05001d;
        public static final int imageWidthStr=0x7f050013;
        public static final int jigsawCompletedStr=0x7f05001a;
        public static final int leaveJigsawMenuStr=0x7f05000c;
        public static final int malformedRequestStr=0x7f050028;
        public static final int malformedResultStr=0x7f050029;
        public static final int nextImagesStr=0x7f050021;
        public static final int noKeywordStr=0x7f05002a;
        public static final int noResultStr=0x7f05002b;
        public static final int noStr=0x7f05001f;
        public static final int okStr=0x7f05000d;
        public static final int pickColorStr=0x7f05001c;
        public static final int pickImageStr=0x7f050010;
        public static final int pickWebImageStr=0x7f050011;
        public static final int pressBackStr=0x7f05002c;
        public static final int prevImagesStr=0x7f050020;
        public static final int quitMenuStr=0x7f050009;
        public static final int resolutionsStr=0x7f05000f;
        public static final int scaledImgHeightStr=0x7f050016;
        public static final int scaledImgWidthStr=0x7f050015;
        public static final int searchStr=0x7f050023;
        public static final int searchingStr=0x7f050027;
        public static final int selImgSizeStr=0x7f050022;
        public static final int selectPictureStr=0x7f050018;
        public static final int setupNewGameStr=0x7f050006;
        public static final int unknownMsgIdStr=0x7f050002;
        public static final int waitStr=0x7f050025;
        public static final int yesStr=0x7f05001e;
    }
}
