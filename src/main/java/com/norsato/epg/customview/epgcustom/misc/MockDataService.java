package com.norsato.epg.customview.epgcustom.misc;

import com.norsato.epg.customview.epgcustom.EPG;
import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;
import com.norsato.epg.fragment.EPGFragment;
import com.norsato.epg.model.EPGLog;
import com.norsato.epg.model.Program;
import com.norsato.epg.model.ProgrammesListener;
import com.norsato.epg.model.Service;
import com.norsato.epg.rest.ProgrammesApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the guide of the given channels for one time window from the programme service and hands
 * it to the EPG view.
 */
public class MockDataService {

    /**
     * startMs and endMs are epoch milliseconds; the service and Period work in seconds. The
     * caller has already shown the fragment's progress dialog, which is hidden when the answer
     * (or the error) arrives. On error the channels are still shown, without events.
     */
    public static void getMockData(final EPG epg, final EPGFragment fragment, long startMs, long endMs,
                                   final List<Service> channels) {
        ProgrammesApi.getListProgrammes(channels, String.valueOf(endMs / 1000), String.valueOf(startMs / 1000),
                new ProgrammesListener() {
                    @Override
                    public void onProgrammesStart() {
                    }

                    @Override
                    public void onProgrammesSuccess(List<Program> resultList) {
                        show(epg, fragment, channels, resultList);
                    }

                    @Override
                    public void onProgrammesError(String errorCode) {
                        EPGLog.e("MockDataService", "getListProgrammes: " + errorCode);
                        show(epg, fragment, channels, new ArrayList<Program>());
                    }
                }, fragment.getActivity());
    }

    private static void show(EPG epg, EPGFragment fragment, List<Service> channels, List<Program> programmes) {
        epg.setEPGData(createData(channels, programmes));
        epg.recalculateAndRedraw(false);
        fragment.hideProgressDialog();
    }

    /**
     * One row per channel, in the given order; each programme goes to the channel whose main
     * channel id is its serviceRef (the service sorts them by start).
     */
    static EPGDataImpl createData(List<Service> channels, List<Program> programmes) {
        List<EPGChannel> epgChannels = new ArrayList<>();
        List<List<EPGEvent>> epgEvents = new ArrayList<>();
        for (Service service : channels) {
            String channelID = service.getTechnical().getMainChannelId();
            List<String> logos = service.getTechnical().getPromoImages();
            String name = service.getEditorial() != null ? service.getEditorial().getShortName() : service.getTechnical().getTitle();
            epgChannels.add(new EPGChannel(logos != null && !logos.isEmpty() ? logos.get(0) : "", name, channelID, service));

            List<EPGEvent> events = new ArrayList<>();
            for (Program program : programmes) {
                if (channelID != null && channelID.equals(program.getServiceRef()) && program.getPeriod() != null) {
                    List<String> images = program.getPromoImages();
                    events.add(new EPGEvent(program.getPeriod().getStart() * 1000, program.getPeriod().getEnd() * 1000,
                            program.getTitle(), images != null && !images.isEmpty() ? images.get(0) : "",
                            Boolean.TRUE.equals(program.getIsCatchUp()), service));
                }
            }
            epgEvents.add(events);
        }
        return new EPGDataImpl(epgChannels, epgEvents);
    }
}
