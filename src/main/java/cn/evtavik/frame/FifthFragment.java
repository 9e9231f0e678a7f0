/*
 * Fifth bottom-menu tab page, giving TyBaseFragment pageIndex 4.
 */
package cn.evtavik.frame;

/**
 * 底部菜单第五个tab的页面
 */
public class FifthFragment extends TyBaseFragment {

  public FifthFragment() {
    pageIndex = 4;
  }
}
