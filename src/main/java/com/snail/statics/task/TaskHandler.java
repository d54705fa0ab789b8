/*
 * Runs statistics work in order on one Looper thread by passing Messages whose what code selects
 * the action. The producer methods wrap JSON, record lists or events in a Message with a code.
 * handleMessage maps each code to a TaskManager call or a database call. The manager is held
 * through a weak reference; once it is gone or clearManager has run, every incoming message is
 * dropped.
 */
package com.snail.statics.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseEvent;
import unnamed.Event;
import unnamed.ReportEntity;
import unnamed.StaticsEvent;

public class TaskHandler extends Handler {

    /**
     * A weak reference means queued messages do not keep the manager reachable.
     */
    private WeakReference<TaskManager> taskManagerRef;

    TaskHandler(TaskManager manager, Looper looper) {
        super(looper);
        taskManagerRef = new WeakReference<>(manager);
    }

    /**
     * After clear, get returns null, so handleMessage ignores every later message.
     */
    void clearManager() {
        if (taskManagerRef != null) {
            taskManagerRef.clear();
        }
    }

    // 尝试发送调度
    void sendDelayedCheck(int firstTaskPendingCount, long maxWaitingTime) {
        // Any earlier scheduled run is cancelled first, so repeated calls reset the timer instead
        // of queuing several runs.
        removeMessages(9);

        // A negative wait is clamped to 0, which runs the check as soon as the looper reaches it.
        maxWaitingTime = Math.max(0, maxWaitingTime);
        Message msg = Message.obtain();
        msg.what = 9;
        // arg1 carries the count to handleMessage, which passes it to runTask.
        msg.arg1 = firstTaskPendingCount;
        sendMessageDelayed(msg, maxWaitingTime);
    }

    public void sendTask(BaseEvent event, TaskType type, long delayMillis) {
        final Message msg = Message.obtain();
        // Type null maps to 11 and the three known types map to 12 to 14. Any other type leaves
        // what at 0 from obtain, and handleMessage has no branch for 0.
        if (type == null) {
            msg.what = 11;
        } else if (type == TaskType.common) {
            msg.what = 12;
        } else if (type == TaskType.now) {
            msg.what = 13;
        } else if (type == TaskType.lazy) {
            msg.what = 14;
        }
        msg.obj = event;
        sendMessageDelayed(msg, delayMillis);
    }

    void sendCommonJson(JSONObject json) {
        final Message msg = Message.obtain();
        // Codes 1 to 3 are posted without delay, so the JSON is saved in queue order with the
        // other messages.
        msg.what = 1;
        msg.obj = json;
        sendMessage(msg);
    }

    void sendNowJson(JSONObject json) {
        final Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = json;
        sendMessage(msg);
    }

    void sendLazyJson(JSONObject json) {
        final Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = json;
        sendMessage(msg);
    }

    void sendCheck() {
        Message msg = Message.obtain();
        msg.what = 10;
        sendMessage(msg);
    }

    void sendSaveRecords(List<TaskRecord> records) {
        // A null or empty list posts nothing.
        if (records == null || records.size() <= 0) return;

        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = records;
        sendMessage(msg);
    }

    void sendRecords(List<TaskRecord> records) {
        if (records == null || records.size() <= 0) return;

        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = records;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        LogUtils.logInfo(SnailStaticsAPI.sTAG, "收到消息" + msg.what);

        // A collected or cleared manager ends handling here, before any code is read.
        TaskManager manager = taskManagerRef.get();
        if (manager == null) return;

        // check msg
        if (msg.what == 10) {
            // Code 10 asks the manager to schedule the next run; code 9 comes from
            // sendDelayedCheck.
            manager.scheduleNext();
            return;
        }
        // send msg
        else if (msg.what == 9) {
            manager.runTask(msg.arg1);
            return;
        }
        // normal saving msg
        else if (msg.what == 1) {
            manager.saveData(TaskType.common, (JSONObject) msg.obj);
            return;
        } else if (msg.what == 2) {
            manager.saveData(TaskType.now, (JSONObject) msg.obj);
            return;
        } else if (msg.what == 3) {
            manager.saveData(TaskType.lazy, (JSONObject) msg.obj);
            return;
        }
        // 按 id 删除数据
        else if (msg.what == 4) {
            // Code 4 takes its id from the message Bundle under "id", not from obj.
            Bundle data = msg.getData();
            long id = data.getLong("id");
            manager.getDatabase().removeById(id);
            return;
        } else if (msg.what == 5) {
            // Code 5 expects obj to be a long array of record ids.
            long[] removeIds = (long[]) msg.obj;
            manager.getDatabase().removeByIds(removeIds);
            return;
        }
        else if (msg.what == 6) {
            // Unchecked cast: obj must be the List<TaskRecord> posted by sendSaveRecords.
            List<TaskRecord> records = (List<TaskRecord>) (msg.obj);
            manager.getDatabase().save(records);
            return;
        } else if (msg.what == 7) {
            manager.getDatabase().saveRecord((TaskRecord) msg.obj);
            return;
        } else if (msg.what == 8) {
            List<TaskRecord> records = (List<TaskRecord>) (msg.obj);
            manager.getDatabase().send(records);
            return;
        }
        // send object event
        else if (msg.what == 11) {
            // Codes 11 to 14 all go to dispatchTaskMessage, which checks the code again to choose
            // the completion call.
            dispatchTaskMessage(msg);
            return;
        } else if (msg.what == 12) {
            dispatchTaskMessage(msg);
            return;
        } else if (msg.what == 13) {
            dispatchTaskMessage(msg);
            return;
        } else if (msg.what == 14) {
            dispatchTaskMessage(msg);
            return;
        }
    }

    private void dispatchTaskMessage(Message msg) {
        // A message with no object is ignored.
        if (msg == null || msg.obj == null) return;

        // Code 11 leaves the queue to the Persister. A ReportEntity is reported the same way under
        // every code.
        if (msg.what == 11) {
            if (msg.obj instanceof Event) {
                ((Event) (msg.obj)).send();
            } else if (msg.obj instanceof StaticsEvent) {
                ((StaticsEvent) (msg.obj)).finish();
            } else if (msg.obj instanceof ReportEntity) {
                ((ReportEntity) (msg.obj)).report();
            }
            return;
        }

        // Code 12 uses finishAndSend, 13 uses finishAndRecord and 14 uses finishAndStore, each on
        // Event or StaticsEvent. An object of any other type is ignored.
        if (msg.what == 12) {
            if (msg.obj instanceof Event) {
                Event.finishAndSend((Event) (msg.obj));
            } else if (msg.obj instanceof StaticsEvent) {
                StaticsEvent.finishAndSend((StaticsEvent) (msg.obj));
            } else if (msg.obj instanceof ReportEntity) {
                ((ReportEntity) (msg.obj)).report();
            }
            return;
        }

        if (msg.what == 13) {
            if (msg.obj instanceof Event) {
                Event.finishAndRecord((Event) (msg.obj));
            } else if (msg.obj instanceof StaticsEvent) {
                StaticsEvent.finishAndRecord((StaticsEvent) (msg.obj));
            } else if (msg.obj instanceof ReportEntity) {
                ((ReportEntity) (msg.obj)).report();
            }
            return;
        }

        if (msg.what == 14) {
            if (msg.obj instanceof Event) {
                Event.finishAndStore((Event) (msg.obj));
            } else if (msg.obj instanceof StaticsEvent) {
                StaticsEvent.finishAndStore((StaticsEvent) (msg.obj));
            } else if (msg.obj instanceof ReportEntity) {
                ((ReportEntity) (msg.obj)).report();
            }
        }
    }
}
