/*
 * Overlay that shows two fading notices over the store detail view: a current/total page counter,
 * and an orientation notice whose icon turns between horizontal and vertical. init inflates the
 * layout and builds every tween and the timer once; the public methods then only start, reverse or
 * restart them. The orientation notice runs as a chain: fade in, then a hold timer, then fade out
 * and hide. The run* flags record which stage is active, so an orientation change during any stage
 * adjusts that stage instead of starting over. The page counter uses its own flags and
 * mIsCurrentOpen in the same way, reversing a running fade when the requested state flips.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween.QuintEaseIn;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TimerManager.TimerListener;
import jp.drasavia.manager.TimerManager.TimerObject;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.manager.TweenManager.TweenListener;
import jp.drasavia.manager.TweenManager.TweenObject;

public class StoreDetailNoticeLayout extends RelativeLayout{

    private final static int DURATION_CURRENT_PAGE_IN_OUT = 300;
    private final static int DURATION_DIRECTION_NOTICE_IN_OUT = 300;
    /**
     * Hold time passed to the stop timer between the end of the fade-in and the start of the
     * fade-out.
     */
    private final static int DURATION_DIRECTION_NOTICE_STOP = 600;

    private TweenObject mTweenDirectionNoticeIn = null;
    private TweenObject mTweenDirectionNoticeOut = null;
    private TimerObject mTimerDirectionNoticeStop = null;
    private RelativeLayout mLayoutDirectionNotice = null;
    private ImageView mImgDirectionNotice = null;
    private TextView mTvDirectionNotice = null;

    private TweenObject mTweenPageIn = null;
    private TweenObject mTweenPageOut = null;

    // 애니메이션 객체
    private TweenObject mTweenChangeDirectionVertical = null;
    private TweenObject mTweenChangeDirectionHorizontal = null;

    private RelativeLayout mLayoutPage = null;
    private TextView mTvCurrentPage = null;
    private TextView mTvMaxPage = null;

    /**
     * Only stored and shown in mTvMaxPage; nothing else in this class reads it.
     */
    private int mCountMaxPage = 0;

    //애니메이션 동작여부 값
    private boolean runDirectionViewOpen = false;
    /**
     * Each flag is set when its stage starts and cleared in that stage's completion callback.
     * changeDirectionView and changeCurrentPager branch on these flags to choose between adjusting
     * a running stage and starting a new one.
     */
    private boolean runDirectionViewClose = false;
    private boolean runDirectionViewStop = false;
    private boolean runCureentPageViewOpen = false;
    private boolean runCureentPageViewClose = false;

    public StoreDetailNoticeLayout(Context context) {
        super(context);
        init();
    }

    public StoreDetailNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreDetailNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 변수 초기화
    private boolean mIsCurrentOpen = false;
    private boolean mIsVerticalMode = false;

    // View 초기화
    private void init(){
        // Passing this as the root attaches the inflated children directly into this
        // RelativeLayout, so the lookups below search that content.
        final View rootview = View.inflate(getContext(), R.layout.layout_book_detail_notice, this);

        //객체 초기화
        mLayoutPage = (RelativeLayout)rootview.findViewById(R.id.layout_book_detail_notice_layout_page);
        mTvCurrentPage = (TextView)rootview.findViewById(R.id.layout_book_detail_notice_tv_page);
        mTvMaxPage = (TextView)rootview.findViewById(R.id.layout_book_detail_notice_tv_max_page);

        // Fade-in of the page counter. Its callback clears the open flag and hides the counter
        // only when the reported value is 0, so a run that changeCurrentPager reversed can end
        // with the counter hidden.
        mTweenPageIn = TweenManager.instance.create(true).setTarget(mLayoutPage).setInterpolator(new QuintEaseIn()).setDuration(DURATION_CURRENT_PAGE_IN_OUT).setAlpha(0.0f, 1.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                runCureentPageViewOpen = false;
                if(value == 0){
                    if(mLayoutPage != null){
                        mLayoutPage.setVisibility(View.GONE);
                    }
                }
                return super.onComplete(category, value);
            }
        });

        // Fade-out of the page counter. It only hides the layout from its callback, so the counter
        // stays visible while the fade runs.
        mTweenPageOut = TweenManager.instance.create(true).setTarget(mLayoutPage).setInterpolator(new QuintEaseIn()).setDuration(300).setAlpha(1.0f, 0.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                runCureentPageViewClose = false;
                if(value == 0){
                    if(mLayoutPage != null){
                        mLayoutPage.setVisibility(View.GONE);
                    }
                }
                return super.onComplete(category, value);
            }
        });


        mLayoutDirectionNotice = (RelativeLayout)rootview.findViewById(R.id.layout_book_detail_notice_layout_direction);
        mImgDirectionNotice = (ImageView)rootview.findViewById(R.id.layout_book_detail_notice_img_direction);
        mTvDirectionNotice = (TextView)rootview.findViewById(R.id.layout_book_detail_notice_tv_direction);

        // Finishing the fade-in always starts the hold timer, so the notice closes by itself
        // without any further call.
        mTweenDirectionNoticeIn = TweenManager.instance.create(true).setTarget(mLayoutDirectionNotice).setInterpolator(new QuintEaseIn()).setDuration(DURATION_DIRECTION_NOTICE_IN_OUT).setAlpha(0.0f, 1.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                runDirectionViewOpen = false;
                startTimerDirectionStop();
                return super.onComplete(category, value);
            }
        });

        // A value of 0 hides the notice. A value of 1 restarts the hold timer instead, which is
        // the path taken after changeDirectionView reversed a running fade-out, so the notice
        // comes back and holds again.
        mTweenDirectionNoticeOut = TweenManager.instance.create(true).setTarget(mLayoutDirectionNotice).setInterpolator(new QuintEaseIn()).setDuration(DURATION_DIRECTION_NOTICE_IN_OUT).setAlpha(1.0f, 0.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                runDirectionViewClose = false;
                if(value == 0){
                    if(mLayoutDirectionNotice != null){
                        mLayoutDirectionNotice.setVisibility(View.GONE);
                    }
                }
                else if(value == 1){
                    startTimerDirectionStop();
                }
                return super.onComplete(category, value);
            }
        });

        //Timer 생성
        mTimerDirectionNoticeStop = TimerManager.instance.create().setListener(new TimerListener() {
            @Override
            public void onComplete(int count) {
                super.onComplete(count);
                runDirectionViewStop = false;
                closeDirectionNotice();
            }
        });


        // Turns the icon from 0 to -90. The text changes only in the completion callback, so icon
        // and text switch together at the end.
        mTweenChangeDirectionVertical = TweenManager.instance.create(true).setTarget(mImgDirectionNotice).setInterpolator(new QuintEaseIn()).setDuration(100).setRotate(0.0f, -90.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                if(mTvDirectionNotice != null){
                    mTvDirectionNotice.setText(R.string.store_vertical_mode);
                }
                return super.onComplete(category, value);
            }
        });

        // Mirror of the vertical tween (-90 back to 0), ending with the horizontal-mode text.
        mTweenChangeDirectionHorizontal = TweenManager.instance.create(true).setTarget(mImgDirectionNotice).setInterpolator(new QuintEaseIn()).setDuration(100).setRotate(-90.0f, 0.0f).setListener(new TweenListener() {
            @Override
            public boolean onComplete(String category, float value) {
                if(mTvDirectionNotice != null){
                    mTvDirectionNotice.setText(R.string.store_horizontal_mode);
                }
                return super.onComplete(category, value);
            }
        });
    }

    /**
     * 화면 방향회전시 뷰 변형
     * @param _isVerticalMode
     * true 세로모드
     * false 가로모드
     */
    public void changeDirectionView(boolean _isVerticalMode){

        //애니메이션 진행 상태에 따라 처리
        if(runDirectionViewOpen){
            // While fading in, only the icon turns. The fade-in callback will then start the hold
            // as usual.
            startChangeDirectionAnimation(_isVerticalMode);
        }
        else if(runDirectionViewClose){
            // While fading out, the icon turns and the fade-out is reversed, bringing the notice
            // back. The out listener's value-1 branch then restarts the hold.
            startChangeDirectionAnimation(_isVerticalMode);
            if(mTweenDirectionNoticeOut != null){
                mTweenDirectionNoticeOut.reverse();
            }
        }
        else if(runDirectionViewStop){
            // During the hold, the icon turns and the timer is started again so the new mode stays
            // visible.
            startChangeDirectionAnimation(_isVerticalMode);
            startTimerDirectionStop();
        }
        else{
            // Idle: openDirectionNotice sets the text and rotation directly, with no turning
            // animation, then fades the notice in.
            openDirectionNotice(_isVerticalMode);
        }
    }

    /**
     *  view open 여부 true = open
     * @param isOpen
     */
    public void changeCurrentPager(boolean isOpen){

        // mIsCurrentOpen holds the last requested state, and a request equal to it is ignored.
        // Example: close requested during the fade-in reverses that tween instead of starting the
        // fade-out, and runCureentPageViewOpen stays true until the reversed tween completes.
        if(runCureentPageViewOpen){
            if(mIsCurrentOpen != isOpen){
                mIsCurrentOpen = isOpen;
                if(mTweenPageIn != null){
                    mTweenPageIn.reverse();
                }
            }
        }
        else if(runCureentPageViewClose){
            if(mIsCurrentOpen != isOpen){
                mIsCurrentOpen = isOpen;
                if(mTweenPageOut != null){
                    mTweenPageOut.reverse();
                }
            }
        }
        else{
            if(mIsCurrentOpen != isOpen){
                mIsCurrentOpen = isOpen;
                if(isOpen){
                    openCurrentPage();
                }
                else{
                    closeCurrentPage();
                }
            }
        }
    }

    //동작 타임 진행
    private void startTimerDirectionStop(){
        // Set before the timer starts, so changeDirectionView sees the hold stage as soon as this
        // method returns.
        runDirectionViewStop = true;
        if(mTimerDirectionNoticeStop != null){
            mTimerDirectionNoticeStop.start(DURATION_DIRECTION_NOTICE_STOP);
        }
    }

    //화면모드 변경 애니메이션 보기
    private void startChangeDirectionAnimation(boolean _isVerticalMode){
        if(_isVerticalMode){
            // initDirectionNotice sets exactly -90 or 0, so an icon already at the target angle
            // starts no tween. The isRunning check keeps a turn in progress from being restarted.
            if(mImgDirectionNotice.getRotation() != -90){
                if(mTweenChangeDirectionVertical != null && !mTweenChangeDirectionVertical.isRunning){
                    mTweenChangeDirectionVertical.start();
                }
            }
        }
        else{
            if(mImgDirectionNotice.getRotation() != 0){
                if(mTweenChangeDirectionHorizontal != null && !mTweenChangeDirectionHorizontal.isRunning){
                    mTweenChangeDirectionHorizontal.start();
                }
            }
        }
    }

    // 방향설정 메세지 초기화
    private void initDirectionNotice(boolean _isVerticalMode){
        // Sets the final text and angle instantly, so a freshly opened notice appears already in
        // the requested mode.
        if(mTvDirectionNotice != null && mImgDirectionNotice != null){
            if(_isVerticalMode){
                mTvDirectionNotice.setText(R.string.store_vertical_mode);
                mImgDirectionNotice.setRotation(-90.0f);
            }
            else{
                mTvDirectionNotice.setText(R.string.store_horizontal_mode);
                mImgDirectionNotice.setRotation(0.0f);
            }
        }
    }

    // 방향설정 메세지 보기
    private void openDirectionNotice(boolean _isVerticalMode){

        if(mTweenDirectionNoticeIn != null && mLayoutDirectionNotice != null){
            initDirectionNotice(_isVerticalMode);
            // Made visible before the fade-in because the fade-out callback leaves the notice
            // GONE.
            mLayoutDirectionNotice.setVisibility(View.VISIBLE);
            mTweenDirectionNoticeIn.start();
            runDirectionViewOpen = true;
        }
    }

    // 방향설정 메세지 닫기
    private void closeDirectionNotice(){
        // Does not hide the notice itself; hiding happens in the fade-out callback when the value
        // is 0.
        if(mTweenDirectionNoticeOut != null && mLayoutDirectionNotice != null){
            mTweenDirectionNoticeOut.start();
            runDirectionViewClose = true;
        }
    }

    // 현재페이지 및 총페이지 보기
    private void openCurrentPage(){
        if(mLayoutPage != null && mTweenPageIn != null){
            // Made visible first because a previous fade-out callback may have set the counter to
            // GONE.
            mLayoutPage.setVisibility(View.VISIBLE);
            mTweenPageIn.start();
            runCureentPageViewOpen = true;
        }
    }

    // 현재페이지 및 총페이지 닫기
    private void closeCurrentPage(){
        if(mLayoutPage != null && mTweenPageOut != null){
            mTweenPageOut.start();
            runCureentPageViewClose = true;
        }
    }

    // 총페이지 셋팅
    public void setCountMaxPage(int count){
        mCountMaxPage = count;
        if(mTvMaxPage != null){
            mTvMaxPage.setText(String.valueOf(mCountMaxPage));
        }
    }

    // 현재페이지 셋팅
    public void setCurrentPage(int currentPage){
        if(mTvCurrentPage != null){
            // currentPage is zero-based, so 0 is shown as "1".
            mTvCurrentPage.setText(String.valueOf(currentPage + 1));
        }
    }


    /**
     * Destroys each tween and nulls its field. The null checks in the open, close and change
     * helpers then make those steps do nothing for the destroyed tweens.
     */
    public void destory(){
        if(mTweenPageIn != null){
            mTweenPageIn.destroy();
            mTweenPageIn = null;
        }

        if(mTweenPageOut != null){
            mTweenPageOut.destroy();
            mTweenPageOut = null;
        }

        if(mTweenDirectionNoticeIn != null){
            mTweenDirectionNoticeIn.destroy();
            mTweenDirectionNoticeIn = null;
        }

        if(mTweenDirectionNoticeOut != null){
            mTweenDirectionNoticeOut.destroy();
            mTweenDirectionNoticeOut = null;
        }

        if(mTweenChangeDirectionVertical != null){
            mTweenChangeDirectionVertical.destroy();
            mTweenChangeDirectionVertical = null;
        }

        if(mTweenChangeDirectionHorizontal != null){
            mTweenChangeDirectionHorizontal.destroy();
            mTweenChangeDirectionHorizontal = null;
        }
    }

}
