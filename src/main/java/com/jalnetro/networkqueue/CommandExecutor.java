package com.jalnetro.networkqueue;

import com.jalnetro.networkqueue.networkCommands.NetworkCommand;
import com.jalnetro.networkqueue.util.NetworkLog;

/**
 * Класс занимается непосредственно выполнением переданной операции. <br/>
 * ВНИМАНИЕ! Операции выполняются последовательно.
 */
public class CommandExecutor {
    private static volatile CommandExecutor instance;
    private static final String TAG = CommandExecutor.class.getSimpleName();

    /**
     * Получение экземпляра синглтона
     */
    public static CommandExecutor getInstance() {
        CommandExecutor localInstance = instance;
        if (localInstance == null) {
            synchronized (CommandExecutor.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CommandExecutor();
                }
            }
        }
        return localInstance;
    }

    private CommandExecutor() {
    }

    /**
     * Метод вызывается для выполнения команды. <br/>
     * ВНИМАНИЕ! Тут происходит выполнение метода execute команды.
     *
     * @return result of the command
     */
    public static <T> NetworkCommandResult<T> executeCommand(NetworkCommand<T> networkCommand) {
        // Runs the command's hooks in order: before, execute, then after on success or the failure
        // hook on any exception.
        T dto;
        NetworkCommandResult<T> networkCommandResult;
        networkCommand.beforeExecuteInBg();
        try {
            dto = networkCommand.execute();

            networkCommandResult = networkCommand.afterExecuteInBg(dto);
        } catch (Exception e) {
            NetworkLog.logDebug();

            networkCommandResult = networkCommand.onExecuteFailedInBg(e);
        }
        return networkCommandResult;
    }
}
