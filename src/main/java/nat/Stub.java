package nat;

/**
 * 占位类
 */
public class Stub {
}
