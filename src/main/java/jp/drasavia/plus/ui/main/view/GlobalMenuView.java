/*
 * Draws a four-button menu (home, official, store, bookshelf) and forwards taps to registered
 * listeners as indexes 0 to 3. onClick filters out rapid taps, maps the tapped button to its index
 * and fans it out through onClickButtion. changeColor highlights one slot by walking the parallel
 * icon and text lists built in initView. The official icon is chosen from the server's weekday
 * when the view is built. The store and bookshelf badges start hidden until a caller shows them,
 * and destory drops the lists and listeners.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

public class GlobalMenuView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Receives the index of the tapped button: 0 home, 1 official, 2 store, 3 bookshelf.
	 */
	public interface GlobalMenuViewListener {
		public abstract void onClickButtion(int buttonIndex);
	}
	
	public interface GlobalMenuViewStatusListener {
		public abstract boolean isOfficialNovel();
		public abstract boolean isBestChallengeNovel();
	}
	
	RelativeLayout mHomeButton;
	ImageView mHomeImageView;
	TextView mHomeTextView;
	
	RelativeLayout mOfficialButton;
	ImageView mOfficialImageView;
	TextView mOfficialTextView;
	
	RelativeLayout mStoreButton;
	ImageView mStoreImageView;
	TextView mStoreTextView;
	TextView mStoreBadge;
	
	RelativeLayout mBookShelfButton;
	ImageView mBookShelfImageView;
	TextView mBookShelfTextView;
	TextView mBookShelfBadge;
	
	/**
	 * Both lists hold the four slots in the same order as the button indexes, so position i in one
	 * list matches position i in the other.
	 */
	List<ImageView> mButtonList;
	List<TextView> mTextList;
	/**
	 * The last slot highlighted by changeColor. Both stay null until then, which
	 * setSelectedViewColor checks for.
	 */
	public ImageView selectedIcon = null;
	public TextView selectedTextView = null;
	
	/**
	 * クラス外からイベントを取得させるためリスナーを作成。
	 * @param listener
	 */
	public void addListener( GlobalMenuViewListener listener ) {
		mListeners.add(listener);
	}
	
	/**
	 * Calls listeners in the order they were added. A listener added twice receives each tap
	 * twice.
	 */
	public void onClickButtion(int buttion) {
		
		for(GlobalMenuViewListener listener : mListeners ) {
			listener.onClickButtion(buttion);
		}
	}
	
	/**
	 * Must run before any other method, because the fields it sets are used without null checks.
	 * The one-argument constructor does not call it.
	 */
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from( getContext() );
		inflater.inflate(R.layout.global_menu_view,this);
		
		mHomeButton = (RelativeLayout)findViewById(R.id.button_home);
		mHomeButton.setOnClickListener(this);
		mHomeImageView  = (ImageView)findViewById(R.id.button_image_home);
		mHomeTextView = (TextView)findViewById(R.id.button_text_home);
		
		mOfficialButton = (RelativeLayout)findViewById(R.id.button_official);
		mOfficialButton.setOnClickListener(this);
		mOfficialImageView  = (ImageView)findViewById(R.id.button_image_official);
		mOfficialTextView = (TextView)findViewById(R.id.button_text_official);
		
		// 曜日によってアイコンの色を変更する。
		mOfficialImageView.setImageResource(getDateImageResouceId());
		
		mStoreButton = (RelativeLayout)findViewById(R.id.button_store);
		mStoreButton.setOnClickListener(this);
		mStoreImageView = (ImageView)findViewById(R.id.button_image_store);
		mStoreTextView = (TextView)findViewById(R.id.button_text_store);
		
		mStoreBadge = (TextView)findViewById(R.id.button_badge_store);
		// Badges start hidden. setStoreBadgeVisible and setBookShelfBadgeVisible show them.
		mStoreBadge.setVisibility( View.GONE );
		
		mBookShelfButton = (RelativeLayout)findViewById(R.id.button_bookshelf);
		mBookShelfButton.setOnClickListener(this);
		mBookShelfImageView = (ImageView)findViewById(R.id.button_image_bookshelf);
		mBookShelfTextView = (TextView)findViewById(R.id.button_text_bookshelf);
		
		mBookShelfBadge = (TextView)findViewById(R.id.button_badge_bookshelf);
		mBookShelfBadge.setVisibility( View.GONE );
		
		mButtonList = new ArrayList<ImageView>();
		mButtonList.add( mHomeImageView );
		mButtonList.add( mOfficialImageView );
		mButtonList.add( mStoreImageView );
		mButtonList.add( mBookShelfImageView );
		
		mTextList = new ArrayList<TextView>();
		mTextList.add( mHomeTextView );
		mTextList.add( mOfficialTextView );
		mTextList.add( mStoreTextView );
		mTextList.add( mBookShelfTextView );
	}
	
	/**
	 * Maps server weekdays 1 to 6 to the Tuesday through Sunday icons; 3, for example, gives
	 * Thursday. 0 and any other value fall back to the Monday icon.
	 */
	private int getDateImageResouceId() {
		int dateImageId = R.drawable.global_menu_official_mon;
		int week = GlobalConfig.getIns().getWeekFromServer();
		
		switch(week) {
		case 1:
			dateImageId = R.drawable.global_menu_official_tue;
			break;
		case 2:
			dateImageId = R.drawable.global_menu_official_wed;
			break;
		case 3:
			dateImageId = R.drawable.global_menu_official_thu;
			break;
		case 4:
			dateImageId = R.drawable.global_menu_official_fri;
			break;
		case 5:
			dateImageId = R.drawable.global_menu_official_sat;
			break;
		case 6:
			dateImageId = R.drawable.global_menu_official_sun;
			break;
		default:
			break;
		}
		
		return dateImageId;
	}
	
	/**
	 * Leaves the menu uninflated, so initView must be called before the view is used.
	 */
	public GlobalMenuView(Context context) {
        super(context);
    }
	
    public GlobalMenuView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Field initializers run before either constructor body, so this list already exists when
     * initView or addListener runs.
     */
    private final ArrayList<GlobalMenuViewListener> mListeners = new ArrayList<GlobalMenuViewListener>();
    
	@Override
	public void onClick(View v) {
		// Taps rejected by the fast-click check are dropped without reaching any listener.
		if( DrasaviaUtil.enableClickFastCheck() == false ) return;
		if(v == mHomeButton ) onClickButtion(0);
		else if(v==mOfficialButton) onClickButtion(1);
		else if(v==mStoreButton) onClickButtion(2);
		else if(v==mBookShelfButton) onClickButtion(3);
	}
	
	/**
	 * Positions outside 0 to 3 change nothing.
	 */
	public void changeColor(int position){
		du.v("##Memory## ", "GlobalMenuView","changeColor position = " + position);
		switch( position ) {
		case 0:
			changeColor(mHomeImageView, mHomeTextView);
			break;
		case 1:
			changeColor(mOfficialImageView, mOfficialTextView);
			break;
		case 2:
			changeColor(mStoreImageView, mStoreTextView);
			break;
		case 3:
			changeColor(mBookShelfImageView, mBookShelfTextView);
			break;
		}
	}
	
	/**
	 * The selected icon gets the comic color and a 4 dp top margin; the others get g_40 and 6 dp.
	 * Texts become 12 dp or 10 dp the same way. Passing views that are not in the lists greys out
	 * every slot and leaves selectedIcon and selectedTextView unchanged.
	 */
	public void changeColor(ImageView selectedView, TextView viewText){
		
		for( ImageView view : mButtonList ) {
			if( view == selectedView ) {
				selectedIcon = selectedView;
				view.setColorFilter(ContextCompat.getColor(getContext(), R.color.comic));
				((MarginLayoutParams) view.getLayoutParams()).setMargins(0, DisplayUtil.dpToPx(4, getContext()), 0, 0);
			}
			else {
				view.setColorFilter(ContextCompat.getColor(getContext(), R.color.g_40));
				((MarginLayoutParams) view.getLayoutParams()).setMargins(0, DisplayUtil.dpToPx(6, getContext()), 0, 0);
			}
		}
		
		for( TextView view : mTextList) {
			if( view==viewText ) {
				selectedTextView = viewText;
				view.setTextColor(ContextCompat.getColor(getContext(), R.color.comic));
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
			else {
				view.setTextColor(ContextCompat.getColor(getContext(), R.color.g_40));
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}
	}
	
	/**
	 * ストアのバッジの表示を変更
	 * @param isVisible
	 */
	public void setStoreBadgeVisible(boolean isVisible ) {
		
		mStoreBadge.setVisibility( isVisible ? View.VISIBLE  : View.GONE );
	}

	/**
	 * 本棚のバッジの表示を変更
	 * @param isVisible
	 */
	public void setBookShelfBadgeVisible(boolean isVisible ) {
		mBookShelfBadge.setVisibility( isVisible ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * 本棚のバッジのテキストを表示
	 * @param text
	 */
	public void setBookShelfBadgeText(String text ) {
		mBookShelfBadge.setText( text );
	}
	
	/**
	 * The argument goes straight to setColorFilter and setTextColor, so it is applied as a color
	 * value, not looked up as a resource.
	 */
	public void setSelectedViewColor(int colorId) {
		if(selectedIcon != null) {
			selectedIcon.setColorFilter(colorId);
		}
		if(selectedTextView != null) selectedTextView.setTextColor(colorId);
	}
	
	/**
	 * Afterwards no listener receives taps, and changeColor must not be called because both lists
	 * are null.
	 */
	public void destory() {
		if(mButtonList != null) {
			mButtonList.clear(); mButtonList = null;
		}
		if(mTextList != null) {
			mTextList.clear(); mTextList = null;
		}
		mListeners.clear();
	}
}
