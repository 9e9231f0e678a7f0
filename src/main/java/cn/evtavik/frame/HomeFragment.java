/*
 * Home bottom-menu tab page, giving TyBaseFragment pageIndex 0.
 */
package cn.evtavik.frame;

/**
 * 底部菜单首页tab的页面
 */
public class HomeFragment extends TyBaseFragment {

  public HomeFragment() {
    pageIndex = 0;
  }
}
