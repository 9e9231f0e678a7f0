/*
 * Fourth bottom-menu tab page, giving TyBaseFragment pageIndex 3.
 */
package cn.evtavik.frame;

/**
 * 底部菜单第四个tab的页面
 */
public class FourthFragment extends TyBaseFragment {

  public FourthFragment() {
    pageIndex = 3;
  }
}
