/*
 * Finishes one queued command run: when the task publishes its result, the status decides whether
 * the command's row is deleted and the next command started, or the row is marked failed and the
 * service stops.
 */
package com.jalnetro.networkqueue;

import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDao;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandDto;
import com.jalnetro.networkqueue.dataBase.NetworkCommandTable.NetworkCommandsStatusValue;
import com.jalnetro.networkqueue.tasks.ResultHolder;
import com.jalnetro.networkqueue.util.NetworkLog;

/**
 * Callback для завершения асинхронной задачи
 */
final class ExecuteLastTaskCallback extends ResultHolder {
    final NetworkQueueService service;

    private NetworkCommandDto dto;

    @Override
    public final void publish(Object data) {

        @SuppressWarnings("unchecked")
        NetworkCommandResult result = (NetworkCommandResult) data;

        NetworkLog.logTrace();
        super.publish(result);

        switch (result.getCommandStatus()) {
            case NetworkCommandResult.STATUS_OK:
            case NetworkCommandResult.STATUS_FATAL_ERROR:
                // OK and fatal results both delete the row before the next fetch, so the finished
                // command is not picked up again; the queue then keeps running.
                service.removeCommandFromDbIfExists(dto);
                service.executeLastTaskOrStopService();
                break;
            case NetworkCommandResult.STATUS_NOT_FATAL_ERROR:
                NetworkCommandDao dao = NetworkCommandDao.getInstance();
                // A temporary failure keeps the row, marked ERROR, and stops the service, so the
                // command waits for a later start.
                dao.updateStatus(service.getContentResolver(), dto, NetworkCommandsStatusValue.ERROR);
                service.stopSelf();
                break;
        }
    }

    public ExecuteLastTaskCallback(NetworkQueueService networkQueueService, NetworkCommandDto dto) {
        super();
        this.service = networkQueueService;
        this.dto = dto;
    }
}
