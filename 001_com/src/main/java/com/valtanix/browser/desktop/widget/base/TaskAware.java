/*
 * Receives a task together with the object that passed it on.
 */
package com.valtanix.browser.desktop.widget.base;

import com.valtanix.browser.task.Task;

public interface TaskAware {
	void addTask(Object from, Task task);
}
