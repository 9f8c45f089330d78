/*
 * Holds one game configuration record and converts it to and from a JSON object with lowercase
 * keys. toString writes configName, packageName, configId and isUsing, and the String constructor
 * reads those same four keys, so configVersion and extraInfo keep their defaults after a round
 * trip.
 */
package app.gameconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏配置文件描述对象
 */
public class ConfigEntry {
    /**
     * 配置文件全名称
     */
	public String configName = "";
    /**
     * 所支持的游戏包名
     */
	public String packageName = "";
    /**
     * 配置编号
     */
	public int configId = -1;
    /**
     * 是否为当前的配置
     */
	public boolean isUsing = false;

	public int configVersion = -1;

	public String extraInfo = "";

	public ConfigEntry(){}
	
	public String toString() {
		JSONObject k = new JSONObject();
		try {
			k.put("configname", configName);
			k.put("packagename", packageName);
			k.put("configid", configId);
			k.put("isusing", isUsing);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return k.toString();
	}
	
	public ConfigEntry(String str) {
		try {
			// Bad JSON or a missing key stops parsing at that point, leaving that field and the
			// later ones at their defaults.
			JSONObject k = new JSONObject(str);
			this.configName = k.getString("configname");
			this.packageName = k.getString("packagename");
			this.configId = k.getInt("configid");
			this.isUsing = k.getBoolean("isusing");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
