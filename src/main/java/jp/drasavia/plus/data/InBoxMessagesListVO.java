/*
 * Parses an inbox page JSON payload into counters, an optional banner and a message list. parse()
 * reads the inherited jsonobject under "data". On the first page, when InboxRewardManager reports
 * it is prepared, a reward ad entry may be put ahead of the server messages. Both kinds of entry
 * share InBoxMessagesVO and are told apart by isRewardType.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.ad.adfurikun.InboxRewardManager;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONObject;

public class InBoxMessagesListVO extends BaseVO
{
	public List<InBoxMessagesVO> messages;
	private JSONArray messagesJsonArray;
	public int noReadCount, readCount, noReceiveCount, distCount;
	public int noReceiveCountWithEntry = 0;
	public Long lastAccessDate;
	public BannerVO banner;
	private boolean isFirstPage = false;

	public InBoxMessagesListVO( String json, boolean firstpage )
	{
		this.isFirstPage	= firstpage;
		super.setJSON( json );
	}

	@Override
	protected void parse()
	{
		du.v("InBoxMessagesListVO parsing");
		// Any exception ends parsing silently and keeps whatever fields were already set; later
		// keys such as "banner" are then not read.
		try
		{
			if(jsonobject.has("data"))
			{
				jsonobject = jsonobject.getJSONObject( "data" );

				// Each counter is read only when its key is present; otherwise the ints stay 0 and
				// lastAccessDate stays null.
				if( jsonobject.has("lastAccessDate") )
					lastAccessDate = Long.valueOf( jsonobject.getLong( "lastAccessDate" ) );
				if( jsonobject.has("noReadCount") )
					noReadCount = jsonobject.getInt( "noReadCount" );
				if( jsonobject.has("readCount") )
					readCount = jsonobject.getInt( "readCount" );
				if( jsonobject.has("noReceiveCount") )
					noReceiveCount = jsonobject.getInt( "noReceiveCount" );
				if( jsonobject.has("distCount") )
					distCount = jsonobject.getInt( "distCount" );

				// Created before both loops so the reward entry, when added, is always at index 0;
				// without "data" the list stays null.
				messages = new ArrayList<>();
				if(InboxRewardManager.isPrepared() && isFirstPage && JSONUtil.has(jsonobject, "loginDayBonus") && JSONUtil.has(jsonobject, "ad"))
				{
					JSONObject adjson = JSONUtil.getJSONObject(jsonobject, "loginDayBonus");
					if(JSONUtil.has(adjson, "rewardKey"))
					{
						// The shared static key is overwritten even with an empty value, and an
						// empty value then skips the ad entry.
						InboxRewardManager.rewardkey	= JSONUtil.get(adjson, "rewardKey", "");

						if(!InboxRewardManager.rewardkey.isEmpty())
						{
							adjson = JSONUtil.getJSONObject(jsonobject, "ad");
							String thumbnail		= JSONUtil.get(adjson, "thumbnail", "");
							String title			= JSONUtil.get(adjson, "title", "");
							String buttontitle		= JSONUtil.get(adjson, "buttontitle", "");

							InBoxMessagesVO vo	= new InBoxMessagesVO(title, buttontitle, thumbnail);
							messages.add(vo);
						}
					}
				}

				if( jsonobject.has("messages") )
				{
					messagesJsonArray = jsonobject.getJSONArray( "messages" );
					for(int i = 0; i < messagesJsonArray.length(); i++)
					{
						JSONObject j = messagesJsonArray.getJSONObject( i );
						// All eight keys are required; a missing one throws, which drops this
						// message and every later one.
						InBoxMessagesVO vo = new InBoxMessagesVO(
								Long.valueOf( j.getLong("distDate") ),
								Long.valueOf( j.getLong("expireDate") ),
								j.getInt("hasIncentive"),
								j.getInt("id"),
								j.getString( "incentiveStatus" ),
								j.getString( "messageText" ),
								j.getString( "messageThumbnail" ),
								j.getString( "schema" )
								);
						messages.add( vo );
					}
				}

				if(jsonobject.has("banner"))
				{
					JSONObject bannerObj = jsonobject.getJSONObject("banner");
					// Both "bannerInfo" and "td" are required inside "banner".
					banner = new BannerVO(bannerObj.getJSONObject("bannerInfo"), bannerObj.getString("td"));
				}

				// isNull is true for a missing key as well as for a JSON null, so the count stays
				// 0 in both cases.
				if( !jsonobject.isNull( "noReceiveCountWithEntry" ) )
				{
					noReceiveCountWithEntry = jsonobject.optInt( "noReceiveCountWithEntry" );
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	public class InBoxMessagesVO
	{
		public Long distDate, expireDate;
		public int hasIncentive, messageId;
		public String incentiveStatus;
		public String messageText;
		public String messageThumbnail;
		public String schema;
		public boolean isRewardType		= false;
		public String buttonText;

		public InBoxMessagesVO(Long distDate, Long expireDate, int hasIncentive, int messageId, String incentiveStatus, String messageText, String messageThumbnail, String schema)
		{
			this.distDate			= distDate;
			this.expireDate 		= expireDate;
			this.hasIncentive 		= hasIncentive;
			this.messageId	 		= messageId;
			this.incentiveStatus 	= incentiveStatus;
			this.messageText 		= messageText;
			this.messageThumbnail	= messageThumbnail;
			this.schema				= schema;
		}
		/**
		 * Reward ad entry: distDate, expireDate, incentiveStatus and schema stay null, and
		 * hasIncentive and messageId stay 0.
		 */
		public InBoxMessagesVO(String messageText, String buttontitle, String messageThumbnail)
		{
			this.messageText 		= messageText;
			this.messageThumbnail	= messageThumbnail;
			this.buttonText			= buttontitle;
			this.isRewardType		= true;
		}
	}
}
