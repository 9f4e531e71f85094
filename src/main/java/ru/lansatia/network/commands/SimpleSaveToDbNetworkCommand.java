/*
 * Runs a request whose parsed result is a list of content provider operations. On success it
 * applies the whole list as one batch through LansatiaContentProvider, then reports OK through the
 * parent command.
 */
package ru.lansatia.network.commands;

import android.content.ContentProviderOperation;

import com.jalnetro.networkqueue.NetworkCommandResult;
import com.jalnetro.networkqueue.restRequests.RestRequest;

import java.util.ArrayList;

import ru.lansatia.db.LansatiaContentProvider;

/**
 * Command whose result is a batch of database operations, applied once it succeeds.
 */
public class SimpleSaveToDbNetworkCommand extends SimpleNetworkCommand<ArrayList<ContentProviderOperation>> {

    public SimpleSaveToDbNetworkCommand(RestRequest<ArrayList<ContentProviderOperation>> restRequest) {
        super(restRequest);
    }

    @Override
    public NetworkCommandResult<ArrayList<ContentProviderOperation>> afterExecuteInBg(
            ArrayList<ContentProviderOperation> operations) {
        // A null result skips the batch but still reports OK. The resolver is transient, so a
        // before-execute hook must have set it from a context before this runs.
        if (operations != null) {
            LansatiaContentProvider.applyBatch(contentResolver, operations);
        }
        return super.afterExecuteInBg(operations);
    }
}
