/*
 * Third bottom-menu tab page, giving TyBaseFragment pageIndex 2.
 */
package cn.evtavik.frame;

/**
 * 底部菜单第三个tab的页面
 */
public class ThirdFragment extends TyBaseFragment {

  public ThirdFragment() {
    pageIndex = 2;
  }
}
