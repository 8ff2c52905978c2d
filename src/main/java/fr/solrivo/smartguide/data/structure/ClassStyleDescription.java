package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Style values of one class (simple or full class name in action, or "AppSession" for the
 * session-wide styles).
 */
public class ClassStyleDescription implements Serializable {

  public String action;
  public HashMap<String, Object> descriptions;

  /**
   * Returns the value stored under the key, or null when the key is absent.
   */
  public Object getDescription(String key){
    for(String k:descriptions.keySet()){
      Object value = descriptions.get(k);
      if(k.equals(key)){
        return value;
      }
    }
    return null;
  }

  @Override
  public String toString(){
    String str = "" +
        "action = "+this.action + "\n";
    for(Object key:descriptions.keySet()){
      Object value = descriptions.get(key);
      str += "descriptions : K = " + key + " / V = " + value + "\n";
    }
    return str;
  }
}
