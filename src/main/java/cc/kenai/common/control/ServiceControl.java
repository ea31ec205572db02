/*
 * Holds the action strings for quitting and restarting a service.
 */
package cc.kenai.common.control;

public class ServiceControl {

    /** 退出服务 */
    public static final String QUIT_SERVICE = "cc.kenai.quitservice";
    /** 重启服务 */
    public static final String RESTART_SERVICE = "cc.kenai.restartservice";

}
