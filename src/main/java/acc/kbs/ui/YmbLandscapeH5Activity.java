package acc.kbs.ui;

/**
 * 横屏的网页页面（横屏方向在 AndroidManifest 中声明）
 */
public class YmbLandscapeH5Activity extends YmbH5Activity {
}
