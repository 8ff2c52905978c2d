/*
 * Holds a deserialized description of the app's layout: screen entries identified by an integer
 * idx, style entries identified by an action string, and the top-level list of screen idxs. The
 * lookup methods scan these lists in order. The single-result lookups return the first match or
 * null, so any later duplicate is never reached. The list search collects every match instead.
 */
package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppStructure implements Serializable{

  private String TAG = "AppStructure";

  public int                           schemaVersion;
  public String                        title;
  public String                        action;
  /**
   * Idxs of the top-level screens in display order; BurgerActivity turns a menu row's idx into a
   * pager position with indexOf on this list.
   */
  public List<Integer>                 viewControllers;
  public String                        backgroundSplash;
  public List<ViewControllerDescription> viewControllerDescriptions;
  public List<ClassStyleDescription>   classStyleDescriptions;
  public boolean   introductionActivity;

  /**
   * Matches with csd.action.equals(action), so a null argument finds nothing and the result is
   * null when no style entry carries that action.
   */
  public ClassStyleDescription getClassStyleDescription(String action){
    for(ClassStyleDescription csd:classStyleDescriptions){
      if(csd.action.equals(action)){
        return csd;
      }
    }
    return null;
  }

  /**
   * Returns the first screen whose idx matches; the ViewControllerDescription child lookups depend
   * on this for each idx they resolve.
   */
  public ViewControllerDescription getViewControllerDescription(int idx){
    for (ViewControllerDescription vc:viewControllerDescriptions){
      if(vc.idx == idx){
        return vc;
      }
    }
    return null;
  }

  /**
   * Returns every screen with that action, in list order, and an empty list rather than null when
   * none match.
   */
  public List<ViewControllerDescription> searchForViewControllerList(String action){
    List<ViewControllerDescription> list = new ArrayList<>();
    for (ViewControllerDescription vc:viewControllerDescriptions){
      if(vc.action.equals(action)){
        list.add(vc);
      }
    }
    return list;
  }

  @Override
  public String toString(){
    String display = ""
        + "schemaVersion = "+schemaVersion + "\n"
        + "title = "+title + "\n"
        + "action = "+action + "\n"
        + "viewControllers = "+viewControllers + "\n"
        + "backgroundSplash = "+backgroundSplash + "\n"
        + "======== DESCRIPTION =========" + "\n";

    for (ViewControllerDescription vcd:viewControllerDescriptions){
      display += vcd.toString();
    }

    display += "======== CLASS STYLE DESCRIPTION ========" + "\n";
    for(ClassStyleDescription csd:classStyleDescriptions){
      display += csd.toString();
    }
    return display;
  }
}
