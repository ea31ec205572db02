/*
 * Declares the start and stop contract for a pluggable unit; both calls may be repeated without
 * retriggering.
 */
package cc.kenai.function.base;

public interface BaceInterfacePlugInUnit {

    /**
     * 通知当前控件启动
     * 本方法能够无限每次调用，但不会重复触发启动
     * 但在控件停止状态发出启动时，建议进行一次冗余检查（即是否已被停用）以便保证控件能够在最快的时间内重启
     */
    public void xstart();

    /**
     * 通知当前控件停止工作，请输出所有被占用资源并恢复到进入启动逻辑前的状态
     * 本方法能够无限每次调用，但不会重复触发停止
     * 但在控件运行状态发出停止时，建议进行一次冗余检查（即是否正在运行）以便保证控件能够在最快的时间内停止下来。
     */
    public void xstop();

    /**
     * BacePlugInUnit.xstop calls this after every stop request.
     */
    public void onStop();
}
