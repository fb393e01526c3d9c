/*
 * Callbacks that Worker.run fires before work and after it returns.
 */
package com.brilavan.core.common.task;

/**
 * 工作者事件监听器接口
 */
public interface WorkerListener {
    void onWorkFinished(Worker worker);

    void onWorkStart(Worker worker);
}
