package com.norletor.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.junit.Test;

public class CodeTablesTest {
    static <E extends Enum<E>> void roundTrips(E[] values, Function<E, Integer> number, IntFunction<E> withNumber,
                                               Function<E, String> name, Function<String, E> withName, E... aliases) {
        for (E value : values) {
            if (!Arrays.asList(aliases).contains(value)) {
                assertEquals(value, withNumber.apply(number.apply(value)));
                assertEquals(value, withName.apply(name.apply(value)));
            }
        }
    }

    @Test
    public void tablesMapNumbersAndNamesBothWays() {
        roundTrips(AudioEncoding.values(), AudioEncoding::number, AudioEncoding::withNumber, AudioEncoding::display, AudioEncoding::withName);
        roundTrips(ChromaSubsampling.values(), ChromaSubsampling::number, ChromaSubsampling::withNumber, ChromaSubsampling::display, ChromaSubsampling::withName);
        roundTrips(ColorSpace.values(), ColorSpace::number, ColorSpace::withNumber, ColorSpace::display, ColorSpace::withName);
        roundTrips(SignalStatus.values(), SignalStatus::number, SignalStatus::withNumber, SignalStatus::display, SignalStatus::withName);
        roundTrips(SampleRate.values(), SampleRate::number, SampleRate::withNumber, SampleRate::display, SampleRate::withName);
        roundTrips(ChannelArrangement.values(), ChannelArrangement::number, ChannelArrangement::withNumber, ChannelArrangement::display, ChannelArrangement::withName);
        roundTrips(AudioFidelity.values(), AudioFidelity::number, AudioFidelity::withNumber, AudioFidelity::display, AudioFidelity::withName);
        assertEquals(AudioFidelity._32_BIT_INT, AudioFidelity.withName(AudioFidelity._32_BIT_INT.rt()));
        roundTrips(ColorDepth.values(), ColorDepth::number, ColorDepth::withNumber, ColorDepth::display, ColorDepth::withName);
        roundTrips(HwStatus.values(), HwStatus::number, HwStatus::withNumber, HwStatus::id, HwStatus::withId);
        roundTrips(PowerState.values(), PowerState::number, PowerState::withNumber, PowerState::id, PowerState::withId, PowerState.ACOFF);
        assertEquals(PowerState.NONE, PowerState.withNumber(PowerState.ACOFF.number()));
        roundTrips(Input.values(), Input::number, Input::withNumber, Input::id, Input::withId);
        roundTrips(com.norletor.iq.featureflags.Priority.values(), com.norletor.iq.featureflags.Priority::getValue,
                com.norletor.iq.featureflags.Priority::withNumber, p -> p.name().substring("PRIORITY_".length()),
                com.norletor.iq.featureflags.Priority::withName);
    }

    @Test
    public void refreshRatesMapNumbersAndFrequencies() {
        for (RefreshRate rate : RefreshRate.values()) {
            assertEquals(rate, RefreshRate.withNumber(rate.number()));
            if (rate.isStandard()) {
                assertEquals(rate, RefreshRate.withFrequency(rate.frequency()));
            }
        }
        assertEquals(RefreshRate._30_Hz, RefreshRate.withFrequency(29970));
        assertEquals(RefreshRate._60_Hz, RefreshRate.withFrequency(59940));
        assertEquals(RefreshRate._60_Hz, RefreshRate.withFrequency(60));
        assertEquals(RefreshRate.DYNAMIC, RefreshRate.withFrequency(-1));
    }

    @Test
    public void standardResolutionsRoundTripThroughTheirSignals() {
        for (StandardVideoResolution resolution : StandardVideoResolution.values()) {
            if (resolution != StandardVideoResolution.NONE) {
                assertEquals(resolution, StandardVideoResolution.of(resolution.signal()));
                assertEquals(resolution, StandardVideoResolution.withName(resolution.display()));
            }
        }
        AvSignal fhd = StandardVideoResolution.FHD.signal();
        assertEquals(1920, fhd.width);
        assertEquals(1080, fhd.height);
        assertEquals(RefreshRate._60_Hz, fhd.refresh);
        assertNull(StandardVideoResolution.of(new AvSignal(1080L << 14 | 1920 | (long) RefreshRate._25_Hz.number() << 28)));
    }
}
