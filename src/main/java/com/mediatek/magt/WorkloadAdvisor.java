/*
 * A TimerTask that, on each run under lock, advances a step counter, derives a workload advice
 * code from the service's performance data and passes it to the native library. Each step fetches
 * a PerfReport. When perfStatus is 1 or 100, a thermal status from 0 to 4 is set by comparing the
 * report's current value with the bounds of index 402. Bound state 0 to 3 comes from the report's
 * result bits, or from sample percentages while a boost is active. Every 10th step, a sample from
 * index 303 joins a history of at most 3. Every 30 steps, if nothing is bound, the history average
 * is compared with a band around an advised power from index 307. Any negative service result
 * becomes the advice and the timer is stopped.
 */
package com.mediatek.magt;

import com.mediatek.magt.impl.NativeLibImpl;

import java.util.LinkedList;
import java.util.TimerTask;

public final class WorkloadAdvisor extends TimerTask
{
    public final MAGTService service;
    /**
     * Counts runs. It is reset to 0 when it reaches 30 and forced to 30 when a boost ends.
     */
    public int timeStep = 0;
    public boolean boostActive = false;
    /**
     * 0 means nothing bound, 1 means only A, 2 means only B, and 3 means both.
     */
    public int cgBoundAware = 0;
    public final Object lock = new Object();
    /**
     * Negative values are service error codes, 1 to 3 are bound codes, 4 means average power is
     * above the band, 5 means below it, and 0 means within the band.
     */
    public int advice = -1;
    /**
     * Holds the last three power samples at most, oldest first.
     */
    public final LinkedList<Integer> powerHistory = new LinkedList<>();
    public final SystemIndex perfIndex = new SystemIndex();
    public final SystemIndex advicePowerIndex = new SystemIndex();
    /**
     * Its type starts at -1 so that the first advance queries index 402.
     */
    public final SystemIndex powerIndex = new SystemIndex();
    public int upperBound = 0;
    public int lowerBound = 0;
    public final PerfReport perfReport = new PerfReport();
    public final SystemIndex[] indexBuffer = new SystemIndex[5];
    /**
     * Filled by ExportData before each notification and passed to the native library alongside the
     * advice.
     */
    public final int[] adviceData = new int[14];

    /**
     * Cancels this task and also the service's whole timer, clearing the reference so the timer
     * cannot be used again.
     */
    public final void stop()
    {
        cancel();
        if (service != null && service.timer != null)
        {
            service.timer.cancel();
            service.timer = null;
        }
        else if (service != null)
        {
            service.timer = null;
        }
    }

    public final void advance()
    {
        int powerNow;
        int result;
        // Incremented before any checks, so a failed step still counts.
        timeStep++;
        PerfReport report = perfReport;
        SystemIndex[] indices = indexBuffer;
        MAGTService svc = service;

        if (svc == null)
        {
            stop();
            // -6 stands in for the service result when no service is attached.
            result = -6;
        }
        else
        {
            result = svc.getPerfReportWithIndices(report, indices, 3);
            if (result < 0)
            {
                String.format("getPerfReport ret = %d, cancel timer", result);
                stop();
            }
            else if (report.perfStatus == 1 || report.perfStatus == 100)
            {
                // The power index is queried on first use and then every 10th step.
                if ((powerIndex.type >= 0 && this.timeStep % 10 != 1)
                        || this.service.querySystemIndex(402, 0, powerIndex) >= 0)
                {
                    // Example with offset 70 and size 90: a current value of 95 gives 4, 80 gives
                    // 3, 60 gives 2 (at least (70+30)/2 = 50), 40 gives 1 and 20 gives 0.
                    report.delta = powerIndex.size - report.currentValue;
                    if (report.currentValue >= powerIndex.offset) {
                        if (report.currentValue < powerIndex.size) {
                            report.thermalStatus = 3;

                        } else {
                            report.thermalStatus = 4;
                        }
                    } else if (report.currentValue >= (powerIndex.offset + 30) / 2) {
                        report.thermalStatus = 2;
                    } else if (report.currentValue >= 30) {
                        report.thermalStatus = 1;
                    } else {
                        report.thermalStatus = 0;
                    }
                }
            }
        }

        // A failed report ends the step with its error code as the advice, and the native library
        // is not notified.
        if (result < 0)
        {
            advice = result;
            return;
        }

        int bound = 0;
        if (boostActive) {
            float cpuGpuUpperBound = 0.95f;
            // A flag is set only with more than 2 samples and a percentage of at least 95.
            if (report.sampleCountA > 2
                    && (report.percentA >= cpuGpuUpperBound * 100.0f)) {
                bound = 1;
            }
            int gpuUpperBound = 0;
            if (report.sampleCountB > 2
                    && (report.percentB >= cpuGpuUpperBound * 100.0f)) {
                gpuUpperBound = 1;
            }
            if ((bound != 0) && (gpuUpperBound != 0)) {
                cgBoundAware = 3;
            } else if (bound != 0) {
                cgBoundAware = 1;
            } else if (gpuUpperBound != 0) {
                cgBoundAware = 2;
            } else {
                cgBoundAware = 0;
            }
            // Once neither flag holds, the boost ends. Setting timeStep to 30 makes this same call
            // take a power sample and run the full advice evaluation below.
            if (cgBoundAware <= 0) {
                boostActive = false;
                timeStep = 30;
            } else {
                advice = cgBoundAware;
            }
        } else {
            bound = 0;
            // Example: a result with both 0x4000 and 0x8000 set (0xC000) gives 3.
            if (((result & 0x4000) == 0x4000) && ((result & 0x8000) == 0x8000)) {
                bound = 3;
            } else if ((result & 0x4000) == 0x4000) {
                bound = 1;
            } else if ((result & 0x8000) == 0x8000) {
                bound = 2;
            }
            this.cgBoundAware = bound;
            if (cgBoundAware > 0) {
                boostActive = true;
                advice = cgBoundAware;
            }
        }
        // A power sample is taken every 10th step.
        if (timeStep % 10 == 0)
        {
            svc = (MAGTService) ((service == null) ? null : service);

            if (svc == null)
            {
                stop();
                powerNow = -6;
            }
            else
            {
                powerNow = svc.querySystemIndex(303, 0, perfIndex);

                if (powerNow < 0)
                {
                    String.format("querySystemIndex ret = %d, cancel timer", powerNow);
                    stop();
                }
                else
                    powerNow = -perfIndex.offset;
            }

            if (powerNow >= 0)
            {
                powerHistory.offer(powerNow);

                if (powerHistory.size() > 3)
                    powerHistory.poll();

                // Reset to 0 so the error check below passes.
                powerNow = 0;
            }

            if (powerNow < 0)
            {
                advice = powerNow;
                return;
            }
        }

        if (this.timeStep >= 30)
        {
            this.timeStep = 0;

            // While anything is bound, the power evaluation is skipped, and the counter has
            // already been reset.
            if (this.cgBoundAware != 0)
                return;

            PerfReport perfReport = this.perfReport;

            svc = service;

            if (svc == null)
            {
                stop();
                powerNow = -6;
            }
            else
            {
                powerNow = svc.querySystemIndex(307, 0, this.advicePowerIndex);

                if (powerNow >= 0)
                {
                    // The advised power is placed between offset and size by thermal status.
                    // Example with offset 300 and size 600: status 0 gives 600, 1 gives 500, 2
                    // gives 400 and higher statuses give 300.
                    switch (perfReport.thermalStatus)
                    {
                        case 0:
                            powerNow = this.advicePowerIndex.size;
                            break;
                        case 1:
                            powerNow = (this.advicePowerIndex.offset + this.advicePowerIndex.size * 2) / 3;
                            break;
                        case 2:
                            powerNow = (this.advicePowerIndex.offset * 2 + this.advicePowerIndex.size) / 3;
                            break;
                        default:
                            powerNow = this.advicePowerIndex.offset;
                    }
                }
                else
                {
                    String.format("queryAdvicePower ret = %d, cancel timer", powerNow);
                    stop();
                }
            }

            if (powerNow >= 0)
            {
                int thermal = perfReport.thermalStatus;
                Integer avgPower2 = 0;

                if (powerHistory.isEmpty() == false)
                {
                    for (Integer data : powerHistory)
                        avgPower2 = avgPower2 + data;

                    // Integer average of up to three samples; it stays 0 when the history is
                    // empty.
                    avgPower2 = avgPower2 / powerHistory.size();
                }

                // The band narrows and moves downward as thermal status rises. Example: advised
                // power 500 at status 1 gives a band of 450 to 550, so an average of 600 yields
                // advice 4.
                switch (thermal)
                {
                    case 0:
                    {
                        double fPowerAdjust = 0.95;
                        this.upperBound = (int) (powerNow * 1.15);
                        this.lowerBound = (int) (powerNow * fPowerAdjust);
                        break;
                    }
                    case 1:
                        this.upperBound = (int) (powerNow * 1.1);
                        this.lowerBound = (int) (powerNow * 0.9);
                        break;
                    case 2:
                        this.upperBound = (int) (powerNow * 1.05);
                        this.lowerBound = (int) (powerNow * 0.85);
                        break;
                    default:
                        this.upperBound = powerNow;
                        this.lowerBound = (int) (powerNow * 0.8);
                        break;
                }

                if (MAGTService.debugEnabled)
                    String.format("Thermal Status = %d, AvgPower = %d, AdvicePowerLowerBound = %d, AdvicePowerUpperBound = %d", thermal, avgPower2, this.lowerBound, this.upperBound);

                // Without any power samples, the advice is 0.
                if (avgPower2.intValue() != 0)
                {
                    if (avgPower2.intValue() > this.upperBound)
                        powerNow = 4;
                    else if (avgPower2.intValue() < this.lowerBound)
                        powerNow = 5;
                    else
                        powerNow = 0;
                }
                else
                    powerNow = 0;
            }

            this.advice = powerNow;
        }
        else
        {
            // Outside the 30-step evaluation, the native library is notified only while something
            // is bound.
            if (this.cgBoundAware <= 0)
                return;
        }

        int serviceData = advice;

        PerfReport data = perfReport;

        MAGTDataExchange.Instance.ExportData(data, 4, adviceData, 0, 1);

        int[] powerData = adviceData;

        // With no native implementation loaded, the advice is still stored but nobody is notified.
        NativeLibImpl nativeLib = NativeLibHolder.impl;
        if (nativeLib != null)
            nativeLib.onAdviceChanged(serviceData, powerData);

        if (MAGTService.debugEnabled)
            String.format("[Workload Advice] Time Step = %d, CGBoundAware = %d, Workload Advice = %d", this.timeStep, this.cgBoundAware, this.advice);
    }

    public WorkloadAdvisor(MAGTService service)
    {
        this.service = service;
        // Static reference to the most recently constructed advisor.
        instance = this;
        powerIndex.type = -1;
    }

    public static WorkloadAdvisor instance;

    @Override
    public final void run()
    {
        // Serializes advance so that overlapping runs cannot interleave updates to the shared
        // counters and history.
        synchronized (lock)
        {
                advance();
        }

    }
}
