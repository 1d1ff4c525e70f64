/*
 * Keeps diagnostic counts of Activity instances in a lazily created singleton. Each instance takes
 * a running index from getIndexActivityInstance and registers its class name under it with
 * addActivityIndex; removeActivityIndex later appends a finalize marker to that name. A separate
 * per-name counter is raised and lowered by addActivityInsCount and removeActivityInsCount, and
 * getActivityInsString joins both maps into HTML lines. The static maps are only created by the
 * private constructor, so getIns must run before any other method touches them.
 */
package jp.drasavia.manager;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.utils.du;

public class CheckManager {
	private static final String LOG_FILTER_NAME = "[CheckManager] ";
	
	
	private static CheckManager ins = null;
	
	private static HashMap<Integer, String> mMapActIns = null;
	private static int indexActIns = 0;
	private static HashMap<String, Integer> mMapActInsCount = null;
	
	public static CheckManager getIns(){
		if(ins == null){
			ins = new CheckManager();
		}
		return ins;
	}
	
	private CheckManager(){
		mTempDoubleCastCallList = new ArrayList<CallData>();
		mDoubleCastCallList = new ArrayList<CallDataGroup>();
		mTempCallData = null;
		mBeforePathParam = "";
		mBeforeActivityName = "";
		mCallList = new HashMap<String, Integer>();
		
		
		
		mMapActIns = new HashMap<Integer, String>();
		mMapActInsCount =  new HashMap<String, Integer>();
	}
	
	
	//Activityインスタンス数チェック
	//現在のActivityインスタンス数をインデックス取得 
	public int getIndexActivityInstance(){
		// Post-increment hands out 0, 1, 2 and so on, one per call, so indexes stay unique and
		// contiguous from 0.
		return indexActIns++;
	}
	
	public void removeActivityIndex(int index){
		// An index never passed to addActivityIndex yields null here and is stored as "null
		// @finalize@".
		String prevAct = mMapActIns.get(index);
		
		mMapActIns.put(index, prevAct + " @finalize@");
	}
	
	public void addActivityIndex(int index, String actName){
		mMapActIns.put(index, actName);
	}
	
	public void showActivityInstance(){
		du.v(LOG_FILTER_NAME + "Active Activity Instance START");

		// Walks keys 0 to size-1, so it matches the map only while the keys are the contiguous
		// indexes from getIndexActivityInstance.
		for(int i = 0; i < mMapActIns.size(); i++){
			du.v(LOG_FILTER_NAME + "No = " + i + " Class Name = " + mMapActIns.get(i));
		}
		

		
		du.v(LOG_FILTER_NAME + "Active Activity Instance END");
		

	}
	
	public String getActivityInsString(){
		String ret = "";
		String retLine = "";
		Integer mapCount = 0;
		
		try {
			Integer lineMapCount = 0;
			
			for(int i = 0; i < mMapActIns.size(); i++ ){

				// The count is looked up by the stored name, which after removeActivityIndex
				// carries the finalize suffix, so a finalized entry normally finds no count and
				// shows (0).
				lineMapCount = mMapActInsCount.get(mMapActIns.get(i));
				if(lineMapCount == null){
					lineMapCount = 0;
				}
				
				retLine = "No = " + i + " Class Name = " + mMapActIns.get(i) + "(" + (lineMapCount == null ? 0 : lineMapCount) + ")";
				
				// Live entries whose class has two or more counted instances are shown in red,
				// e.g. "MainActivity" with count 2.
				if(mMapActIns.get(i).contains("@finalize@") == false && lineMapCount >= 2 ){
					retLine = "<font color=\"#FF0000\">" + retLine + "</font>";
				}

				ret += retLine + "<br>";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public void addActivityInsCount(String actName){
        Integer count = mMapActInsCount.get(actName);
        
        if(count == null){
            count = 0;
        }
        
        count++;
        
        mMapActInsCount.put(actName, count);
	}
	
	public void removeActivityInsCount(String actName){
        Integer count = mMapActInsCount.get(actName);
        
        if(count != null){
        	// A count of 1 is lowered to 0 and kept; only a further call at 0 removes the name. An
        	// unknown name is ignored.
        	if(count <= 0){
        		mMapActInsCount.remove(actName);
        	}else{
        		count--;
        		mMapActInsCount.put(actName, count);
        	}
        }
	}
	
	//******************************************************これより下は二重リクエスト確認用コード******************************************************
	
	private class CallDataGroup{
		public CallDataGroup(String info, String path){
			mPath = path;
			mClassName = info;
		}
		
		String mPath = "";
		ArrayList<CallData> mCallList = new ArrayList<CallData>();
		String mClassName = "";
		
		public void addCallData(CallData param){
			Long diffTime = 0L;
			if(mCallList.size() >0){
				// Gap from the previous call in the group, e.g. 1250 - 1000 = 250; the first call
				// keeps 0.
				diffTime = param.mTime - mCallList.get(mCallList.size() - 1).mTime;
				
				param.setDiffTime(diffTime);
			}
			
			mCallList.add(param);
		}
	}
	
	
	private class CallData{
		public CallData(String path, long time){
			mPath = path;
			mTime = time;
		}
		
		String mPath = "";
		Long mTime = 0L;
		Long mDiffTime = 0L;
		
		public void setDiffTime(long param){
			mDiffTime = param;
		}
		

	}
	
	private ArrayList<CallData> mTempDoubleCastCallList = null;
	private ArrayList<CallDataGroup> mDoubleCastCallList = null;
	private CallData mTempCallData = null;
	private String mBeforePathParam = "";
	private String mBeforeActivityName = "";
	private HashMap<String, Integer> mCallList = null;

}
