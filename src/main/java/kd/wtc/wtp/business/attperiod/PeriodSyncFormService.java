/*
 * A singleton entry point that records period sync job data for attendance files by passing the
 * file boids and the job type unchanged to PerAttPeriodDataService.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Set;

/**
 * 期间同步作业服务
 */
public class PeriodSyncFormService {

    private static final PeriodSyncFormService INSTANCE = new PeriodSyncFormService();

    public static PeriodSyncFormService getInstance() {
        return INSTANCE;
    }

    /**
     * 为档案登记期间同步作业数据
     *
     * @param fileBoIds 档案boid
     * @param jobType 作业类型
     */
    public void savePeriodJobData(Set<Long> fileBoIds, String jobType) {
        PerAttPeriodDataService.getInstance().saveJobs(fileBoIds, jobType);
    }
}
