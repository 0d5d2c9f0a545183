package efc.net.efcspace.adapter;

import android.content.Context;

import efc.net.efcspace.entity.Record;

import java.util.ArrayList;

/**
 * 复材圈 feed (HotFragment). The posts are feed Records rendered by templateId with the same
 * moban_* rows as the home feed, so this reuses TuijianAdapter as it is: news rows open the
 * article detail (type 0), image sets (13/16) ImageLibraryActivity and videos (14)
 * VideoLibrayActivity. The rows have no author header, so Record.userMsgDto is not shown.
 */
public class FcqAdapter extends TuijianAdapter {

    /**
     * The list is held by reference, as in TuijianAdapter; HotFragment notifies after changing it.
     */
    public FcqAdapter(Context context, ArrayList<Record> list) {
        super(context, list);
    }
}
