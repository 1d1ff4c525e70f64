/*
 * Shows review cards, each built from card_review_a with an item thumbnail, an optional icon, a
 * title, a subtitle and a description, plus a reviewer block read from the item's nested "option"
 * object. setData passes the JSON to the base class, clears the padding of mContentView and hands
 * a ContentAdapter to createContentView. The adapter reads mListContent, columns and line from the
 * enclosing card.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CardReviewTypeA extends BaseCardView
{
	public CardReviewTypeA(Context context, View v)
	{
		super(context, v);
	}

	public void setData(JSONObject json)
	{
		super.setData(json);
		float scaledDensity = getContext().getResources().getDisplayMetrics().density;
		int padding = (int) (16 * scaledDensity);
		this.mContentView.setPadding(0, 0, 0, 0);
		createContentView(new ContentAdapter(), R.integer.integer_1, R.integer.integer_1, 16, 16);
	}

	private class ContentAdapter extends BaseAdapter
	{
		public ContentAdapter()
		{
		}

		@Override
		public int getCount()
		{
			// Visible cards are columns times line, capped by the content length: 1 column and 3
			// lines give 3 cards with 5 items and 2 cards with 2 items.
			int result = CardReviewTypeA.this.columns * CardReviewTypeA.this.line;
			if (result > CardReviewTypeA.this.mListContent.length()) result = CardReviewTypeA.this.mListContent.length();
			return result;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null when the index holds no JSON object, because getJSONObject throws
			// JSONException then.
			JSONObject result = null;
			try
			{
				result = CardReviewTypeA.this.mListContent.getJSONObject(position);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			View curView = v;
			// A new card_review_a view is inflated whenever mListContent is non-null, so a
			// passed-in view is used only when the list is null.
			if(curView == null || CardReviewTypeA.this.mListContent != null)
			{
				curView = View.inflate(getContext(), R.layout.card_review_a, null);
			}
			try
			{
				JSONObject json = null;
				json = CardReviewTypeA.this.mListContent.getJSONObject(position);
				ImageView mImageView = (ImageView) curView.findViewById(R.id.card_comment_image);
				ImageView mIconView = (ImageView) curView.findViewById(R.id.card_comment_icon);
				TextView mTitle = (TextView) curView.findViewById(R.id.card_comment_title);
				TextView mSubTitle = (TextView) curView.findViewById(R.id.card_comment_sub);
				TextView mDesc = (TextView) curView.findViewById(R.id.card_comment_desc);

				DefaultImageLoader.getInstance().displayImage(CardReviewTypeA.this.getString(json, "thm"), mImageView);

				String icon = CardReviewTypeA.this.getString(json, "icon");
				// The icon is made visible only for a non-empty value containing "http"; otherwise
				// its visibility stays as the layout sets it.
				if((icon.length() > 0) && (icon.contains("http")))
				{
					mIconView.setVisibility(View.VISIBLE);

					DefaultImageLoader.getInstance().displayImage(icon, mIconView);
				}

				mTitle.setTextColor(CardReviewTypeA.this.colorA85);
				mSubTitle.setTextColor(CardReviewTypeA.this.colorA70);
				mDesc.setTextColor(CardReviewTypeA.this.colorA60);

				mTitle.setText(CardReviewTypeA.this.getString(json, "title"));
				mSubTitle.setText(CardReviewTypeA.this.getString(json, "subtitle"));
				mDesc.setText(CardReviewTypeA.this.getString(json, "description"));

				// The scheme is set before "option" is read, so an item without "option" still
				// gets its upper fields and scheme, while the exception leaves the reviewer fields
				// as inflated.
				CardReviewTypeA.this.setScheme(curView, json);
				ImageView mCommentProfile = (ImageView) curView.findViewById(R.id.card_comment_profile);
				TextView mCommentName = (TextView) curView.findViewById(R.id.card_comment_nickname);
				TextView mCommentText = (TextView) curView.findViewById(R.id.card_comment_text);

				// From here json is the nested "option" object, the source of "thm2", "text1" and
				// "text2".
				json = json.getJSONObject("option");
				DefaultImageLoader.getInstance().displayImage(CardReviewTypeA.this.getString(json, "thm2"), mCommentProfile);

				mCommentText.setTextColor(CardReviewTypeA.this.colorA85);
				mCommentName.setTextColor(CardReviewTypeA.this.colorA70);
				mCommentName.setText(CardReviewTypeA.this.getString(json, "text1"));
				mCommentText.setText(CardReviewTypeA.this.getString(json, "text2"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return curView;
		}
	}
}
