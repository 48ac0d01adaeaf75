package jp.co.gartevex.ttt.phoenix;

import marker.MarkerInfo;

import paging.PageJumper;
import paging.PageMoveEvents;
import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import java.util.ResourceBundle;

import access.AccessMode;
import access.ConfirmAccess;
import access.FreeAccess;
import access.LicenseAccess;
import access.RestrictedAccess;
import accesscontrol.AccessSettings;
import common.ConfigHolder;
import common.Logger;
import display.DisplaySizes;
import display.Enlargement;
import errors.ContentException;
import jp.telbevo.reader.commonmenu.viewer.CommonMenu;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.viewer.ContentInfo;
import jp.telbevo.reader.viewer.config.ViewerConfig;
import jp.co.gartevex.ttt.core7.ViewerState;
import menu.MenuPanel;

public class PhoenixViewer extends ViewerBaseActivity {

    /**
     * Background worker that opens the book, settles access rules, lays out pages and picks the
     * start page, reporting each stage to the UI handler through numbered progress values.
     */
    private class ProgressThread extends Thread {
        Handler mHandler;
        int mode;
        int resultCode;
        
        ProgressThread(Handler h) {
            mHandler = h;
        }


        /**
         * Each call posts a new message whose bundle carries the stage number under "total"; the
         * handler tells stages apart only by that number.
         */
        public void sendProgress(int total) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", total);
            msg.setData(b);
            
            mHandler.sendMessage(msg);

        }

        /**
         * Same as sendProgress, but the message object also carries text (here an exception
         * message) for the handler to show.
         */
        public void sendStatus(int total, String status) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", total);
            msg.setData(b);
            msg.obj = status;
            mHandler.sendMessage(msg);

        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            // ret stays 0 on success; -1 means deletion was requested, 101 an unsupported layout
            // result, and anything else becomes failure code 21 in the finally block.
            int ret = 0;
            // Mode 1 marks a load in progress; the finally block reports a result code only while
            // the mode is still 1.
            setMode(1);
            sendProgress(0);

            try {
                // With flipping enabled and a content URI present, the URI replaces the book path
                // and fills the state fields before the path is read below.
                if(isFlipEnabled(PhoenixViewer.this) && getContentUri(PhoenixViewer.this) != null){
                       setBookPath(PhoenixViewer.this, getContentUri(PhoenixViewer.this).toString());
                       ViewerState.bookPath = getBookPath(PhoenixViewer.this);
                       ViewerState.sourceType = 0;
                       ViewerState.fileName = getContentUri(PhoenixViewer.this).getLastPathSegment();
                }
                if(getBookPath(PhoenixViewer.this)!=null){
                    
                             // The last two path segments name the per-book settings keys, so the
                             // path needs at least two segments or these lookups throw.
                             String[] paths = getBookPath(PhoenixViewer.this).split("/");
                             
                             if (isFlipEnabled(PhoenixViewer.this)){
                                 if (!ViewerState.hasSetting(paths[paths.length -2] +"_"+
                                         paths[paths.length -1] + ".kumi_direction")){
                                          if(ViewerState.preferences!=null){
                                             ViewerState.writeDirection(paths[paths.length -2]+"_"+
                                                             paths[paths.length -1] + ".kumi_direction",
                                                                  ViewerState.getDefaultDirection());
                                             ViewerState.setDirection(ViewerState.getDefaultDirection());
                                          }
                                          else{
                                             ViewerState.writeDirection(paths[paths.length -2]+"_"+
                                                        paths[paths.length -1] + ".kumi_direction",
                                                                   ViewerState.getDefaultDirection());
                                             // Without preferences, the stored value is still
                                             // written, but the session direction is forced to 1
                                             // instead of the default.
                                             ViewerState.setDirection(1);
                                          }
                                 }
                                 else{
                                        ViewerState.setDirection(ViewerState.readDirection(paths[paths.length -2]+"_"+
                                                 paths[paths.length -1] + ".kumi_direction"));
                                 }
                                 if (ViewerState.openContent(getViewerContext(PhoenixViewer.this), getApplicationContext(),
                                                       PhoenixViewer.super.getSampleContents())){
                                     ViewerState.setContentInfo(getViewerContext(PhoenixViewer.this));
                                     AccessMode cal = AccessSettings.current;
                                     // Free access needs no check, so this branch is left empty on
                                     // purpose and the restricted flag keeps its current value.
                                     if(cal.getClass() == FreeAccess.class) {
                                     } else if(cal.getClass() == LicenseAccess.class) {
                                        if(!ViewerState.isVerified()){
                                            // Stage 4 tells the UI a license check is running.
                                            this.sendProgress(4);
                                            int check = ViewerState.checkLicense(getString(2131887131));
                                            // A failed check (negative result) only stops the load
                                            // when the access mode asks for confirmation; stage 5
                                            // lets the UI show that dialog.
                                            if(check<0 && cal.needsConfirmation()){
                                                PhoenixViewer.this.deleteAnswered = false;
                                                this.sendProgress(5);
                                                // wait until the user has answered the dialog
                                                while(true){
                                                    Thread.yield();
                                                    Thread.sleep(500L);
                                                    if(PhoenixViewer.this.deleteAnswered == true){
                                                        break;
                                                    }
                                                }
                                                // The flag is cleared again so a later wait starts
                                                // fresh and does not break out at once.
                                                PhoenixViewer.this.deleteAnswered = false;
                                                if(AccessSettings.current.isDeleteRequested()){
                                                    ret = -1;
                                                }
                                            }
                                        }
                                        if(ret != -1){
                                            ViewerState.setRestricted(false);
                                        }
                                     } else if(cal.getClass() == ConfirmAccess.class) {
                                        if(!ViewerState.isVerified()){
                                            PhoenixViewer.this.deleteAnswered = false;
                                            // Stage 3 asks the user to confirm first; the license
                                            // is checked only if the user accepted.
                                            this.sendProgress(3);
                                            // wait until the user has answered the dialog
                                            while(true){
                                                Thread.yield();
                                                Thread.sleep(500L);
                                                if(PhoenixViewer.this.deleteAnswered == true){
                                                    break;
                                                }
                                            }
                                            PhoenixViewer.this.deleteAnswered = false;
                                            if(PhoenixViewer.this.deleteConfirmed == true) {
                                                this.sendProgress(4);
                                                int check = ViewerState.checkLicense(getString(2131887131));
                                                if(check<0 && AccessSettings.current.needsConfirmation()){
                                                    PhoenixViewer.this.deleteAnswered = false;
                                                    this.sendProgress(5);
                                                    while(true){
                                                        Thread.yield();
                                                        Thread.sleep(500L);
                                                        if(PhoenixViewer.this.deleteAnswered == true){
                                                            break;
                                                        }
                                                    }
                                                    PhoenixViewer.this.deleteAnswered = false;
                                                    if(AccessSettings.current.isDeleteRequested()){
                                                        ret = -1;
                                                    }
                                                }
                                            }
                                        }
                                        if(ret != -1){
                                            ViewerState.setRestricted(false);
                                        }
                                     } else if(cal.getClass() == RestrictedAccess.class) {
                                            // Restricted access opens the content in restricted
                                            // mode without any check or dialog.
                                            ViewerState.setRestricted(true);
                                     }
                                     // When deletion was requested, stage 6 shows the final
                                     // dialog, and the worker waits for it before the result is
                                     // sent.
                                     if(ret == -1){
                                         if (AccessSettings.current.isDeleteRequested()){
                                             PhoenixViewer.this.deleteAnswered = false;
                                             this.sendProgress(6);
                                             while(true){
                                                 Thread.yield();
                                                 Thread.sleep(500L);
                                                 if(PhoenixViewer.this.deleteAnswered == true){
                                                     break;
                                                 }
                                             }
                                             PhoenixViewer.this.deleteAnswered = false;
                                         }
                                     } else {
                                         // Unsupported content skips layout; the finally block
                                         // then reports 101.
                                         if(!ViewerState.isUnsupported()){
                                                 ViewerState.prepare();
                                                 this.sendProgress(2);
                                                 ViewerState.clearLayout();
                                                 
                                                 Enlargement.Mode enlargeMode;
                                                 // Landscape always uses the original size; otherwise
                                                 // the enlargement mode comes from the viewer config.
                                                 if (ViewerState.isLandscape()) {
                                                     enlargeMode =Enlargement.Mode.ORIGINAL;
                                                 } else {
                                                         enlargeMode =Enlargement.fromValue(ViewerState.config.getEnlargeMode());
                                                 }
                                                 Enlargement.setMode(enlargeMode);
                                                 DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this, 
                                                         2131297462);
                                                 ViewerState.setViewSize(size.getWidth(), size.getHeight(), ViewerState.isLandscape() && 
                                                                 !getViewerConfig(PhoenixViewer.this).isPortraitLocked());
                                                 ViewerState.layout();
                                                 ret = ViewerState.getLayoutResult();
                                                 
                                                 int startPage = ViewerState.readPage(paths[paths.length -2]+"_"+
                                                         paths[paths.length -1] + ".last_access_page");
                                                 
                                                 // The saved page is kept before the landscape
                                                 // override below may replace it.
                                                 ViewerState.lastAccessPage = startPage;

                                                 if(ViewerState.isLandscape()){
                                                     // In landscape the start is forced to the last
                                                     // index; in page mode 2 that index is halved for the
                                                     // spread, e.g. last index 9 gives spread (9-1)/2 =
                                                     // 4.
                                                     if(ViewerState.getPageMode()==2){
                                                         startPage = ViewerState.pageAt((ViewerState.getLastIndex()-1)/2);
                                                     }else{
                                                         startPage = ViewerState.pageAt(ViewerState.getLastIndex());
                                                     }
                                                 }
                                                 // A missing or invalid saved page, or an unresolved
                                                 // index, ends up as page 0.
                                                 if(startPage<0){
                                                         startPage =0;
                                                 }
                                                 // The page number is stored in the start-time field
                                                 // that is also used for positions.
                                                 setStartTime(PhoenixViewer.this, startPage);
                                        } 
                                 }   
                                 ViewerState.registerContent(getViewerContext(PhoenixViewer.this));
                        }
                             } else {
                                 // With flipping disabled, only layout runs; content opening and
                                 // access checks are skipped.
                                 ViewerState.clearLayout();
                                 DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this,
                                         2131297462);
                                 ViewerState.setViewSize(size.getWidth(), size.getHeight(), ViewerState.isLandscape() &&
                                                 !getViewerConfig(PhoenixViewer.this).isPortraitLocked());
                                 ViewerState.layout();
                                 ret = ViewerState.getLayoutResult();
                                 // a start position beyond the int range is converted to a page index
                                 if(getStartTime(PhoenixViewer.this) > 2147483647L){
                                     int startPage = ViewerState.pageOf(getStartTime(PhoenixViewer.this));
                                     if(ViewerState.isLandscape()){
                                         if(ViewerState.getPageMode()==2){
                                             startPage = ViewerState.pageAt((ViewerState.getLastIndex()-1)/2);
                                         }else{
                                             startPage = ViewerState.pageAt(ViewerState.getLastIndex());
                                         }
                                     }
                                     if(startPage<0){
                                         startPage =0;
                                     }
                                     setStartTime(PhoenixViewer.this, startPage);
                                 }
                             }
    
                }
            } catch (ContentException ce) {
                // Content errors go to the UI as stage 7 with the message; ret stays 0, so a
                // normal result of 20 is still sent afterwards.
                this.sendStatus(7, ce.getMessage());

            } catch (NumberFormatException f) {
                this.sendStatus(8, f.getMessage());
            } catch (Exception e2) {
                // Any other failure is only logged and reported as result 21.
                getLogger().log( "Exception(" + e2.getMessage() + ")");
                ret = 21;
            } finally {
                // On cancel, state is released without sending any result code.
                if (ViewerState.isCancelled()) {
                    ViewerState.release();
                    
                    setMode(0);
                } else {
                    if (mode == 1) {
                        // Success gives 20 and any other ret gives 21, except that 101 and
                        // unsupported content both override to 101.
                        resultCode = ret == 0 ? 20 : 21;
                        if(ret==101){
                            resultCode = 101;
                        }
                        if(ViewerState.isUnsupported()){
                            resultCode= 101;
                        }
                        ViewerState.release();
                        sendProgress(resultCode);
                        setMode(0);
                    }
                }
            }
            // The handler is dropped so the finished thread cannot post further messages.
            mHandler = null;
        }

        
    }

    private static Logger logger = new Logger("PhoenixViewer");

    static PointF scratchPoint = new PointF();

    public static boolean externalLinkOpened = false;
    static boolean isLoading = false;
    private static boolean isMoved = false;
    private static float zoomLevel = 0.0F;
    
    private static ResourceBundle bundle =
        ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    private GestureDetector gestureDetector;
    
    ProgressThread progressThread;

    private boolean active = true;


    private int autoScrollInterval = 100;

    private float zoomScale = 1.0f;
    
    private PageView pageView = null;
    private boolean flipEnabled = true;

    private boolean isZoomed = false;
    private int pendingPage = -1;
    
    private String bookPath = null;
    private String bookId = null;

    private View currentView;
     
    private ConfigHolder configHolder;

    boolean deleteConfirmed;
    boolean deleteAnswered;
    
    private ContentInfo contentInfo;
    private ViewerConfig viewerConfig;
    private boolean restarted;
    private PageMoveEvents.Listener pageMoveListener;
    private PageMoveEvents.Listener savedPageMoveListener;
    private final int minSwipeDistance;
    private final int minSwipeVelocity;
    private AlertDialog alertDialog;
    private MarkerInfo markerInfo;
    private Runnable pendingTouchTask;
    private DisplaySizes.ScreenSize screenSize;
    
    DelayHandler animationHandler;

    private ViewerController controller;
    private PageJumper.Callback jumpCallback;
    Handler loadHandler;
    private MenuPanel.ItemListener menuItemListener;
    private MenuPanel.CloseListener menuCloseListener;
    public CommonMenu.Listener commonMenuListener;
    
    @Override
    public void redrawBook(){
         // Layout is not redone while a load is running or the state is busy.
         if ((progressThread != null && progressThread.isAlive()) || ViewerState.isBusy()){
            return;
        }
         DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this,  
               2131297462);
        // A zero-sized measurement, or a size equal to the current layout or the last screen size,
        // changes nothing; only a new, valid size resets the layout.
        if (size.getWidth() <= 0
                || size.getHeight() <= 0) {
        } else if (
            (ViewerState.getWidth() == size.getWidth()
                     && ViewerState.getHeight() == size
                             .getHeight())
                || (screenSize.getWidth() == size
                        .getWidth() && screenSize.getHeight() == size
                        .getHeight())) {
        } else {
             screenSize.setWidth(size
                    .getWidth());
             screenSize.setHeight(size.getHeight());
            resetLayout();
        }
       
    }
    
    @Override
    public void sendIndexPage(int index){
        int cp ;
        boolean redraw = false;
        // Leaving zoom resets the scale and redraws the current page instead of jumping to it.
        if (isZoomed) {

            this.isZoomed = false;
            zoomScale = 1.0f;
            redraw = true;
        }
                
        cp = jp.co.gartevex.ttt.core7.ViewerState.getCurrentPage();
        
        if(redraw){
            updateView(cp);
            ((PageView)this.currentView).resetZoom();    
        }else{
                this.jumpToPage(cp,0);
                this.syncPages();

        }
        
        if(!redraw){
            ((PageView)this.currentView).refreshPages();
        ((PageView)this.currentView).postInvalidate();
                
        }
        
    }

    public void saveLastAccessPage()
    {
        if(pageView != null){
            String path = bookPath;
            if (path!=null){

                String[] paths = path.split("/");
                ViewerState.saveLastAccessPage(paths[paths.length -2] +"_"+
                        paths[paths.length -1] + ".last_access_page");
            }
        }

    }
    
    /**
     * Handler with two delayed messages: what 1 ends a cooldown and makes it ready again; what 2
     * scrolls the current page view back to its origin.
     */
    private class DelayHandler extends Handler {
        private boolean ready = true;
        private int delayMillis;

        public DelayHandler(int delay) {
            super();
            delayMillis = delay;
        }
        public boolean isReady() {
            return ready;
        }
        
        public void scheduleHide() {
            // Any pending hide is removed first, so repeated calls push the hide back rather than
            // stacking.
            removeMessages(2);
            Message m = new Message();
            m.what = 2;
            sendMessageDelayed(m, delayMillis);
                    
        }
        
        public void beginCooldown() {
            // isReady() returns false until delayMillis pass after this call.
            this.ready = false;
            Message m = new Message();
            m.what = 1;
            sendMessageDelayed(m, delayMillis);
        }

        @Override
        public void handleMessage(Message mes) {
            switch(mes.what) {
            case 1:
                this.ready = true;
                break;
            case 2:
                if (getCurrentPageView(PhoenixViewer.this)!=null){
                    ((PageView) getCurrentPageView(PhoenixViewer.this)).moveTo(0, 0,
                        true );
                 
                }
            // Case 2 falls through into default, which only breaks.
            default:
                break;
            }
        }
    }

    @Override
    public int width()
    {
        return ViewerState.getWidth();
    }
    
    /**
     * Holds a touch position so it can be handled later, after the page's vertical offset has been
     * taken off.
     */
    private class DelayedTouchTask implements Runnable {
        private int x;
        private int y;
        
        public DelayedTouchTask(MotionEvent event) {
            this.x = (int) event.getX();
            this.y = (int) event.getY();
        }
    
        @Override
        public void run() {
            int offsetY = getPageOffsetOf(PhoenixViewer.this);
            // Also changes y itself, so running this task twice would subtract the offset twice.
            int adjustedY = y -= offsetY;

            handleDelayedTouch(PhoenixViewer.this, x, adjustedY);
    
        }
    
    }

}
