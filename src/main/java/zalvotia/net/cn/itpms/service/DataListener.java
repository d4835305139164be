package zalvotia.net.cn.itpms.service;

import zalvotia.net.cn.itpms.entity.TyreState;

import cn.net.zalvotia.tpmsservice.utils.Config;

/**
 * Receives what MainServiceNew hears.
 */
public interface DataListener {

    /**
     * A bound sensor's reading, checked against the limits, during the monitoring scan.
     */
    void onTyreData(Config.DevicePosition position, TyreState tyreState);

    /**
     * The id of a sensor heard during the bind scan, in the form HandleDatas.exChange keeps.
     */
    void getBindDeviceId(String deviceId);
}
