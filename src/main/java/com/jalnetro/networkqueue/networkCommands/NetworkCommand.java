package com.jalnetro.networkqueue.networkCommands;

import android.content.Context;

import com.jalnetro.networkqueue.Executable;
import com.jalnetro.networkqueue.NetworkCommandResult;

/**
 * Команда для асинхронной работы с сетью.
 * Базовая команда, все методы наследуются моими командами, в которых описывается конкретина логика
 * и которые потом используются приложением.
 *
 * @param <T> - тип данных, получаемых от сервера
 */

public interface NetworkCommand<T> extends Executable<T> {


    /**
     * Запускается перед началом {@link this#executeInBg()} в фоновом потоке.
     */
    void beforeExecuteInBg();

    /**
     * Запускается после {@link this#executeInBg()} в фоновом потоке
     *
     * @param result результат {@link this#executeInBg()}, на основе которонго формируется результат
     * @return результат на основе объекта result
     */
    NetworkCommandResult<T> afterExecuteInBg(T result);

    /**
     * Запускается если при выполнении {@link this#executeInBg()} не возникли ошибки
     *
     * @param context the application context
     */
    void afterExecuteInUi(NetworkCommandResult commandResult, Context context);

    /**
     * Запускается после {@link this#executeInBg()}, если во время бработки результат возникло исключение.
     * Исключение преобразовывается в объект {@link NetworkCommandResult}.
     *
     * @param exception exception возникшее при выполнении команды
     * @return экзэмпляр результата, с сообщением об ошибке
     */
    NetworkCommandResult<T> onExecuteFailedInBg(Exception exception);

    /**
     * Вызывается перед выполнением executeInBg.
     * Отрабатывает в UI потоке.
     */
    void beforeExecuteInUi(Context context);

    /**
     * Вызывается перед устанавливкой команды в очередь.
     *
     * @param context
     */
    void rightNowInUi(Context context);

}
