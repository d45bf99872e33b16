/*
 * Holds a result, a version and a list of data pairs, and converts them to and from a JSONObject
 * under "ret", "version" and "data". In the list the pairs sit as alternating key and value
 * entries; in JSON they travel as one joined string that fromJson splits back into the list.
 */
package com.calldorado.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionResponse implements Serializable {
	private static final long serialVersionUID = 8740479946760875643L;

	private String result = null;

	private String version = null;

	/**
	 * Even indexes hold keys and the following odd index holds that key's value.
	 */
	private List<String> dataPairs =  new ArrayList<String>();


	public final String getVersion() {
		return version;
	}

	public final List<String> getDataPairs() {
		return dataPairs;
	}


	/**
	 * Method used to create a JSONObject from the given VersionResponse
	 */
	public static JSONObject toJson(VersionResponse vresp) {
		if (vresp == null) return null;

		JSONObject res = new JSONObject();

		try {
			res.put("ret", vresp.result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.put("version", vresp.version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// data is written as key=value pairs separated by ';'
        List<String> dataPairs = vresp.dataPairs;
        String data = "";
        
        // Steps two at a time, joining entries i and i+1 with "=": ["a","1","b","2"] becomes
        // "a=1;b=2", and an empty list gives "".
        for(int i =0; i<=dataPairs.size()-1; i+=2){
            if (i!=0){
                data = data+";";
            }
            data = data+dataPairs.get(i)+"="+dataPairs.get(i+1);
        }
        
        try {
            res.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

		return res;

	}

	/**
	 * Method used to create a VersionResponse object from the given JSONObject
	 * @see VersionResponse
	 */
	public static VersionResponse fromJson(JSONObject response) {
		VersionResponse vresp = new VersionResponse();

		try {
			// Each key is read in its own try, so a missing one leaves only that field unset and
			// the rest are still read.
			vresp.result = response.getString("ret");
		} catch (JSONException e) {
		}

		try {
			vresp.version = response.getString("version");
		} catch (JSONException e) {

		}

		try {
			String data = response.getString("data");

			String[] datas = data.split(";");
			
			for (String str : datas){
			    
			    // split drops trailing empty pieces and keeps extra ones, so "k=" yields one piece
			    // and is skipped, while "a=b=c" stores key "a" with value "b" and loses "c".
			    String[] pieces = str.split("=");
			    
			    // skip entries without a value, such as an empty data string
			    if (pieces.length < 2) {
			        continue;
			    }
			    
			    vresp.dataPairs.add(pieces[0]);
			    vresp.dataPairs.add(pieces[1]);
			    
			}


		} catch (JSONException e) {

		}


		return vresp;
	}


}
