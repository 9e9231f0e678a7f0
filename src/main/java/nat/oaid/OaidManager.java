package nat.oaid;

/**
 * 保存设备的 OAID。本机没有厂商的移动安全联盟 ID 服务，取不到 OAID，
 * 所以各个查询立刻以空值结束，start 总是立刻回调。
 */
public class OaidManager {

    private static OaidManager instance = new OaidManager();

    private String oaid = "";
    private String vndOaid = "";

    private OaidManager() {
    }

    public static OaidManager getInstance() {
        return instance;
    }

    /**
     * SDK 预初始化：没有厂商 ID 服务可加载
     */
    public void init() {
    }

    /**
     * 退出 app 时清空
     */
    public void release() {
        oaid = "";
        vndOaid = "";
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 重新查询 OAID；查询不到时用传入的值
     */
    public void fetchOaid(String defOaid) {
        // Only an empty oaid is replaced; a value set earlier is kept.
        if (oaid.length() == 0) {
            oaid = defOaid;
        }
    }

    /**
     * 用户同意隐私协议后预先查询：没有 ID 服务，OAID 保持原值
     */
    public void prefetch() {
    }

    /**
     * 查询 OAID 并在调用线程上立刻回调（oaid、厂商 oaid，取不到时为空串）
     */
    public void start(OaidListener listener) {
        // Runs synchronously on the calling thread; vndOaid is always empty here because nothing
        // assigns it a value.
        listener.OnOaidAvalid(oaid, vndOaid);
    }

    public interface OaidListener {
        void OnOaidAvalid(String oaid, String vndoaid);
    }
}
