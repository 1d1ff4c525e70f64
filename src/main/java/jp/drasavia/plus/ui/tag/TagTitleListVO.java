/*
 * Builds title lists from a tag search JSON string, reading each section's "td" string and its
 * "its" array. Every TitleVO in a section receives that section's "td" value. Sections are read in
 * a fixed order: plus, then drasavia, then web, each official before bc. An exception stops the
 * parse at that point and leaves every later list null. TagListFragment reads the plus and
 * drasavia lists; the web lists are not read there.
 */
package jp.drasavia.plus.ui.tag;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.TitleVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a tag search response into official and best challenge lists for each of plus, drasavia and
 * web. A list stays null when its section is null or missing, or when parsing fails before it is
 * reached.
 */
public class TagTitleListVO {

	/**
	 * Most fields are package-private and read directly by TagListFragment; drasaviaOfficialList
	 * is also public.
	 */
	List<TitleVO> plusOfficialList;
	List<TitleVO> plusBestChallengeList;
	public List<TitleVO> drasaviaOfficialList;
	List<TitleVO> drasaviaBestChallengeList;
	List<TitleVO> webOfficialList;
	List<TitleVO> webBestChallengeList;
	
	public TagTitleListVO(String str){
		try {
			JSONObject json = new JSONObject(str);
			// A missing or non-integer "result" throws and leaves every list null. Any value other
			// than 200 also leaves them all null.
			int ret = json.getInt("result");
			if(ret ==200){
				JSONObject data = json.getJSONObject("data");
				// A missing "plus", "drasavia" or "web" object throws JSONException. That aborts the
				// rest of the parse, so only the lists built before that point are kept.
				if(!data.getJSONObject("plus").isNull("official")){
					JSONObject plusOfficial = data.getJSONObject("plus").getJSONObject("official");
					// A non-null section must contain both "td" and "its". Otherwise getString or
					// getJSONArray throws, and the parse stops before this list is assigned.
					String plusOfficialTd = plusOfficial.getString("td");
					JSONArray plusOfficialItsArray = plusOfficial.getJSONArray("its");
					
					plusOfficialList = new ArrayList<TitleVO>();
					// Each array element becomes one TitleVO. An "its" array of 3 objects yields a
					// list of 3 entries sharing one td value.
					for (int i = 0, length = plusOfficialItsArray.length(); i < length; i++) {
						plusOfficialList.add(new TitleVO(plusOfficialItsArray.getJSONObject(i), plusOfficialTd));
					}
				}
				
				// isNull is true both for an absent key and for a JSON null, so either case leaves
				// the list null.
				if(!data.getJSONObject("plus").isNull("bc")){
					JSONObject plusBestChallenge = data.getJSONObject("plus").getJSONObject("bc");
					String plusBestChallengeTd = plusBestChallenge.getString("td");
					JSONArray plusBestChallengeItsArray = plusBestChallenge.getJSONArray("its");
					
					plusBestChallengeList = new ArrayList<TitleVO>();
					for (int i = 0, length = plusBestChallengeItsArray.length(); i < length; i++) {
						plusBestChallengeList.add(new TitleVO(plusBestChallengeItsArray.getJSONObject(i), plusBestChallengeTd));
					}
				}

				if(!data.getJSONObject("drasavia").isNull("official")){
					JSONObject drasaviaOffcial = data.getJSONObject("drasavia").getJSONObject("official");
					String drasaviaOffcialTd = drasaviaOffcial.getString("td");
					JSONArray drasaviaOfficialItsArray = drasaviaOffcial.getJSONArray("its");
					
					drasaviaOfficialList = new ArrayList<TitleVO>();
					for (int i = 0, length = drasaviaOfficialItsArray.length(); i < length; i++) {
						drasaviaOfficialList.add(new TitleVO(drasaviaOfficialItsArray.getJSONObject(i), drasaviaOffcialTd));
					}
				}
				
				if(!data.getJSONObject("drasavia").isNull("bc")){
					JSONObject drasaviaBestChallenge = data.getJSONObject("drasavia").getJSONObject("bc");
					String drasaviaBestChallengeTd = drasaviaBestChallenge.getString("td");
					JSONArray drasaviaBestChallengeItsArray = drasaviaBestChallenge.getJSONArray("its");
					
					drasaviaBestChallengeList = new ArrayList<TitleVO>();
					for (int i = 0, length = drasaviaBestChallengeItsArray.length(); i < length; i++) {
						drasaviaBestChallengeList.add(new TitleVO(drasaviaBestChallengeItsArray.getJSONObject(i), drasaviaBestChallengeTd));
					}
				}

				if(!data.getJSONObject("web").isNull("official")){
					JSONObject webOffcial = data.getJSONObject("web").getJSONObject("official");
					String webOffcialTd = webOffcial.getString("td");
					JSONArray webOfficialItsArray = webOffcial.getJSONArray("its");
					
					webOfficialList = new ArrayList<TitleVO>();
					for (int i = 0, length = webOfficialItsArray.length(); i < length; i++) {
						webOfficialList.add(new TitleVO(webOfficialItsArray.getJSONObject(i), webOffcialTd));
					}
				}
				
				if(!data.getJSONObject("web").isNull("bc")){
					JSONObject webBestChallenge = data.getJSONObject("web").getJSONObject("bc");
					String webBestChallengeTd = webBestChallenge.getString("td");
					JSONArray webBestChallengeItsArray = webBestChallenge.getJSONArray("its");
					
					webBestChallengeList = new ArrayList<TitleVO>();
					for (int i = 0, length = webBestChallengeItsArray.length(); i < length; i++) {
						webBestChallengeList.add(new TitleVO(webBestChallengeItsArray.getJSONObject(i), webBestChallengeTd));
					}
				}
			}
		} catch (JSONException e) {
			// The exception is only logged. The constructor returns normally with the lists parsed
			// so far.
			e.printStackTrace();
		}
	}
}
