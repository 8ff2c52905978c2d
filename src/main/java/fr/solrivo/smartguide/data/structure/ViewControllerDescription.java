/*
 * Describes one screen as an idx, an action and a free-form settings map whose keys are read from
 * string resources. The getters look up a resource-named key and cast the stored value. The child
 * and right-action methods resolve idxs stored in the map against an AppStructure passed in.
 * toJson serializes the whole entry with Jackson.
 */
package fr.solrivo.smartguide.data.structure;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.solrivo.smartguide.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewControllerDescription implements Serializable {

  private String TAG = "ViewControllerDescription";

  public String action;
  public int                idx;
  public HashMap<String, Object> descriptions;

  /**
   * Walks every key and returns the value of the first equal one, which for non-null keys matches
   * descriptions.get(key); a missing or null key gives null.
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

  /**
   * The cast expects a String under this key; a value of another type throws ClassCastException,
   * while a missing key gives null.
   */
  public String getTitle(Context context){
    return (String)getDescription(context.getResources().getString(R.string.default_title));
  }

  public String getTabTitle(Context context){
    return (String)getDescription(context.getResources().getString(R.string.default_tab_title));
  }

  public String getIconFile(Context context){
    return (String)getDescription(context.getResources().getString(R.string.default_tab_icon));
  }

  public String getSelectedIconFile(Context context){
    return (String)getDescription(context.getResources().getString(R.string.selected_tab_icon));
  }

  public String getAction(){
    return this.action;
  }

  public int getIdx(){
    return this.idx;
  }

  public ViewControllerDescription getRightActionViewController(Context context, AppStructure appStructure) {
    // The stored value must be an Integer idx. The result is null when the key is absent or when
    // no screen in appStructure has that idx.
    if(getDescription(context.getResources().getString(R.string.default_right_action_id)) != null){
      return appStructure.getViewControllerDescription((Integer) getDescription(context.getResources().getString(R.string.default_right_action_id)));
    }
    return null;
  }

  public List<ViewControllerDescription> getOrderedViewControllerChildren(Context context, AppStructure appStructure) {
    List<ViewControllerDescription> vcDesc = new ArrayList<>();
    // Unchecked cast: the settings value is expected to be a list of integer idxs, giving the
    // children's order.
    List<Integer> idxs = (List<Integer>) getDescription(context.getResources().getString(R.string.default_view_controllers));
    if(idxs != null){
      // The output follows the stored idx order, so idxs [3, 1] yield screen 3 then screen 1. An
      // idx with no matching screen is skipped. Each matching entry adds the first screen with
      // that idx, so two screens sharing an idx add that first screen twice.
      for (Integer idx:idxs){
        for(ViewControllerDescription vc:appStructure.viewControllerDescriptions){
          if(vc.getIdx() == idx){
            vcDesc.add(appStructure.getViewControllerDescription(idx));
          }
        }
      }
    }
    return vcDesc;
  }

  public List<String> getChildrenIcons(Context context, AppStructure appStructure) {
    List<String> icons = new ArrayList<>();
    List<ViewControllerDescription> vcs = getOrderedViewControllerChildren(context, appStructure);
    // The helper always returns a list, so this check always passes. An entry is null when a child
    // has no icon key.
    if(vcs != null){
      for(ViewControllerDescription v:vcs){
        icons.add(v.getIconFile(context));
      }
    }
    return icons;
  }

  @Override
  public String toString(){
    String str = "" +
        "idx = "+this.idx + "\n" +
        "action = "+this.action + "\n";
    for(Object key:descriptions.keySet()){
      Object value = descriptions.get(key);
      str += "descriptions : K = " + key + " / V = " + value + "\n";
    }
    return str;
  }

  public String toJson() {
    ObjectMapper objectMapper = new ObjectMapper();
    // Jackson errors are caught and their trace is printed, so callers get null instead of an
    // exception.
    String json = null;
    try {
      json = objectMapper.writeValueAsString(this);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    return json;
  }

}
