/*
 * Second bottom-menu tab page, giving TyBaseFragment pageIndex 1.
 */
package cn.evtavik.frame;

/**
 * 底部菜单第二个tab的页面
 */
public class SecondFragment extends TyBaseFragment {

  public SecondFragment() {
    pageIndex = 1;
  }
}
