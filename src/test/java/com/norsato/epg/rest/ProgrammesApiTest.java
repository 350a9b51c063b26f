/*
 * Loads the channel list and then the day's programmes for those channels, the way the EPG screen
 * does, and checks the results. channels() is shared with other test classes that need a real
 * channel's technical data. Each request reports through a listener that stores its result in an
 * AtomicReference, and VodApiTest.await polls until it is set.
 */
package com.norsato.epg.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsato.epg.TestServer;
import com.norsato.epg.listener.ChannelListener;
import com.norsato.epg.model.Program;
import com.norsato.epg.model.ProgrammesListener;
import com.norsato.epg.model.Service;
import com.norsato.epg.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgrammesApiTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
    }

    /** The channels as the EPG screen loads them (ChannelApi, answered by the stand-in). */
    public static List<Service> channels() throws Exception {
        final AtomicReference<List<Service>> channels = new AtomicReference<>();
        ChannelApi.getListChannels("", new ChannelListener() {
            @Override
            public void onChannelStart() {
            }

            @Override
            public void onChannelFailure(String msg) {
            }

            @Override
            public void onChannelSuccess(List<Service> listServices) {
                channels.set(listServices);
            }
        }, null);
        VodApiTest.await(channels);
        return channels.get();
    }

    @Test
    public void guideGetsTheChannelsAndTheirProgrammesOfToday() throws Exception {
        final List<Service> channels = channels();
        // The first channel's technical carries the main channel id and a rating code.
        assertEquals("ch1", channels.get(0).getTechnical().getMainChannelId());
        assertEquals("0", channels.get(0).getTechnical().getRating().getCode());

        // the day's bounds as the EPG screen sends them: Unix seconds
        Date now = new Date();
        final long start = Utils.convertDateToUnixTime(Utils.getStartOfDay(now));
        // From the day-bounds rule shown in UtilsTest, end is start + 86399: the last second of
        // the same day.
        final long end = Utils.convertDateToUnixTime(Utils.getEndOfDay(now));
        final AtomicReference<List<Program>> programmes = new AtomicReference<>();
        // End is passed before start, which is the order getListProgrammes takes its bounds in.
        ProgrammesApi.getListProgrammes(channels, String.valueOf(end), String.valueOf(start), new ProgrammesListener() {
            @Override
            public void onProgrammesSuccess(List<Program> resultList) {
                programmes.set(resultList);
            }

            @Override
            public void onProgrammesError(String errorCode) {
            }

            @Override
            public void onProgrammesStart() {
            }
        }, null);
        VodApiTest.await(programmes);
        assertFalse(programmes.get().isEmpty());
        for (Program p : programmes.get()) {
            // A programme counts if it overlaps the day at all, so one that runs from 23:30 the
            // night before to 00:30 passes.
            assertTrue(p.getPeriod().getStart() < end && p.getPeriod().getEnd() > start);
            // Every programme must have a positive length.
            assertTrue(p.getPeriod().getStart() < p.getPeriod().getEnd());
        }
    }
}
