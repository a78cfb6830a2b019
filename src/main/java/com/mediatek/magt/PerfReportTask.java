/*
 * Runs one fetch round each time the fetcher's timer fires. Every run fetches the report and
 * bucket 100. Every tenth step also fetches bucket 1000 and caches it in mode 1, which clears the
 * whole cache, then re-stores bucket 1100 in mode 2; bucket 1100 is fetched from the backend only
 * in the first such round. Bucket 100 is stored last, in mode 3, so the mode-1 clear never removes
 * it.
 */
package com.mediatek.magt;

import java.util.TimerTask;

public final class PerfReportTask extends TimerTask {
    /**
     * Set after the first bucket-1100 fetch, so later full rounds reuse the same buffer and count.
     */
    public boolean allFetched = false;
    public final PerfReportFetcher controller;
    public int step = 0;

    public PerfReportTask(PerfReportFetcher controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            // step counts runs from 1, so steps 10, 20 and so on are the full rounds.
            int step2 = this.step + 1;
            this.step = step2;
            String.format("Fetch PerfReport @ step %d", Integer.valueOf(step2));
            PerfReportFetcher perfReportFetcher = this.controller;
            PerfBackend perfBackend = perfReportFetcher.backend;
            PerfReport perfReport = this.controller.report;
            SystemIndex[] systemIndexArr = this.controller.indexes;
            perfReportFetcher.result = perfBackend.fetchPerfReport(perfReport, systemIndexArr[0], systemIndexArr[1], systemIndexArr[2], systemIndexArr[3], systemIndexArr[4]);
            PerfReportFetcher perfReportFetcher2 = this.controller;
            perfReportFetcher2.count100 = perfReportFetcher2.backend.fetchSystemIndices(100, 0, perfReportFetcher2.buckets100, 20);
            int i = this.step;
            if (i % 10 == 0) {
                String.format("Fetch All SystemIndices @ step %d", Integer.valueOf(i));
                PerfReportFetcher perfReportFetcher3 = this.controller;
                perfReportFetcher3.count1000 = perfReportFetcher3.backend.fetchSystemIndices(1000, 0, perfReportFetcher3.buckets1000, 100);
                PerfReportFetcher perfReportFetcher4 = this.controller;
                PerfReportFetcher.storeSamples(perfReportFetcher4, 1000, perfReportFetcher4.buckets1000, this.controller.count1000, 1);
                if (!this.allFetched) {
                    PerfReportFetcher perfReportFetcher5 = this.controller;
                    perfReportFetcher5.count1100 = perfReportFetcher5.backend.fetchSystemIndices(1100, 0, perfReportFetcher5.buckets1100, 20);
                    this.allFetched = true;
                }
                PerfReportFetcher perfReportFetcher6 = this.controller;
                PerfReportFetcher.storeSamples(perfReportFetcher6, 1100, perfReportFetcher6.buckets1100, this.controller.count1100, 2);
            }
            PerfReportFetcher perfReportFetcher7 = this.controller;
            PerfReportFetcher.storeSamples(perfReportFetcher7, 100, perfReportFetcher7.buckets100, this.controller.count100, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
