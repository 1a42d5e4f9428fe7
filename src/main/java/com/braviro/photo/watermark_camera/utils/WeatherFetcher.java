package com.braviro.photo.watermark_camera.utils;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.weather.OnGetWeatherResultListener;
import com.baidu.mapapi.search.weather.WeatherDataType;
import com.baidu.mapapi.search.weather.WeatherResult;
import com.baidu.mapapi.search.weather.WeatherSearch;
import com.baidu.mapapi.search.weather.WeatherSearchOption;
import com.baidu.mapapi.search.weather.WeatherSearchRealTime;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Suspends a coroutine on a Baidu weather search and resumes it exactly once, with a reading or
 * with null.
 */
public abstract class WeatherFetcher {
    /**
     * The search listener calls this entry point; all of the work happens in finishOnce.
     */
    public static final void finish(final AtomicBoolean done, final WeatherSearch search,
                                    final CancellableContinuation cont,
                                    final WeatherReading result) {
        finishOnce(done, search, cont, result);
    }

    /**
     * Resumes with null when the search can't be created, the request is rejected or throws, or
     * the result has an error or no real-time data. Returns COROUTINE_SUSPENDED while still
     * waiting.
     */
    public static final Object requestWeather(final String districtId, final Continuation<? super WeatherReading> $completion) {
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1);
        final CancellableContinuation cont = cancellable;
        // Runs before the cancellation handler is registered and before any resume, matching the
        // setup of suspendCancellableCoroutine.
        cancellable.initCancellability();
        final WeatherSearch weatherSearch;

        Object created;
        // A failure to create the search is captured here instead of thrown, and later becomes a
        // null reading.
        try {
            created = Result.constructor_impl(WeatherSearch.newInstance());
        } catch (Throwable e) {
            created = Result.constructor_impl(ResultKt.createFailure(e));
        }

        weatherSearch = (WeatherSearch) (Result.isFailure_impl(created) ? null : created);
        WeatherSearch search = weatherSearch;
        if (weatherSearch == null) {
            cancellable.resumeWith(Result.constructor_impl(null));
        } else {
            // Shared by the cancellation handler and finishOnce, so the search is destroyed once
            // and the continuation resumed at most once.
            final AtomicBoolean done = new AtomicBoolean(false);
            cancellable.invokeOnCancellation(new Function1<Throwable, Unit>() {
                public final void onCancel(Throwable it) {
                    // Whichever of cancellation or result sets the flag first does the cleanup;
                    // the other path does nothing.
                    if (done.compareAndSet(false, true)) {
                        search.destroy();
                    }

                }

                @Override
                public Unit invoke(Throwable it) {
                    onCancel(it);
                    return Unit.INSTANCE;
                }
            });

            try {
                search.setWeatherSearchResultListener(new OnGetWeatherResultListener() {
                    public final void onGetWeatherResultListener(WeatherResult result) {
                        WeatherSearchRealTime realTime = result.getRealTimeWeather();
                        WeatherReading reading;
                        // A reading is produced only for NO_ERROR together with real-time data.
                        // The temperature is passed as its String.valueOf text.
                        if (result.error == SearchResult.ERRORNO.NO_ERROR && realTime != null) {
                            reading = WeatherReading.factory.create(realTime.getPhenomenon(),
                                    String.valueOf(realTime.getTemperature()), "baidu");
                        } else {
                            reading = null;
                        }

                        WeatherFetcher.finish(done, search, cont, reading);
                    }
                });
                WeatherSearchOption option = (new WeatherSearchOption())
                        .weatherDataType(WeatherDataType.WEATHER_DATA_TYPE_ALL)
                        .districtID(districtId);
                boolean requested = search.request(option);
                // A rejected request resumes at once with null, so the caller is not left
                // suspended.
                if (!requested) {
                    finish(done, search, cancellable, null);
                }
            } catch (Exception e) {
                finish(done, search, cancellable, null);
            }
        }

        // Gives the value directly if a resume already happened synchronously above; otherwise
        // gives COROUTINE_SUSPENDED.
        Object outcome = cancellable.getResult();
        if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended($completion);
        }

        return outcome;
    }

    public static final Object fetchWeather(final String districtId, final Continuation<? super WeatherReading> $completion) {
        return requestWeather(districtId, $completion);
    }

    /**
     * Only the first caller to flip done destroys the search and may resume. If cancellation won,
     * the result is dropped. The isActive check also skips resuming a continuation that is no
     * longer active.
     */
    public static final void finishOnce(AtomicBoolean done, WeatherSearch search, CancellableContinuation cont, WeatherReading result) {
        if (done.compareAndSet(false, true)) {
            search.destroy();
            if (cont.isActive()) {
                cont.resumeWith(Result.constructor_impl(result));
            }
        }
    }
}
