package com.briberix.apps.s3.data;

import android.text.TextUtils;

/**
 * 任务组件
 *
 */
public final class Task implements Comparable {

    /**
     * 任务ID
     */
    private final long taskId;

    /**
     * 任务名称
     */
    private String name;

    /**
     * 日目标
     */
    private long dayGoal;

    /**
     * 大目标
     */
    private long levelGoal;

    /**
     * 提醒周期
     */
    private long alarmCycle;

    /**
     * 排序编号，从小到大
     */
    private int sortOrder;

    /**
     * 收藏标识
     */
    private YesNoFlag favorite;

    /**
     * 隐藏标识
     */
    private YesNoSwitch hidden;

    /**
     * 任务颜色
     */
    private int color;

    /**
     * 父ID
     */
    private long groupId;

    /**
     * 非公开构建方法
     *
     * @param taskId     ID
     * @param name       名称
     * @param dayGoal    日目标
     * @param levelGoal  大目标
     * @param alarmCycle 提醒周期
     * @param sortOrder  排序编号
     * @param favorite   收藏标识
     * @param hidden     隐藏标识
     * @param color      颜色
     * @param groupId    父ID
     */
    Task(
            long taskId,
            String name,
            long dayGoal,
            long levelGoal,
            long alarmCycle,
            int sortOrder,
            YesNoFlag favorite, YesNoSwitch hidden,
            int color, long groupId
    ) {
        this.taskId = taskId;
        this.name = name;
        this.dayGoal = dayGoal;
        this.levelGoal = levelGoal;
        this.alarmCycle = alarmCycle;
        this.sortOrder = sortOrder;
        this.favorite = favorite;
        this.hidden = hidden;
        this.color = color;
        this.groupId = groupId;
    }

    /**
     * 排序比较方法
     *
     * @param another 另一组件
     * @return 小于0,代表小于另一组件;等于0,代表等于另一组件;大于0,代表大于另一组件;
     */
    public int compareOrder(Task another) {
        // Comparing tasks from different groups throws, so sorting a list that mixes groupIds
        // through compareTo fails. Sort within one group only.
        if (groupId != another.getGroupId()) {
            throw new IllegalArgumentException("TASKS CANNOT BE COMPARED BETWEEN OTHER GROUPS!");
        }
        if (sortOrder == another.getSortOrder()) {
            return 0;
        } else {
            // With both orders non-negative, as setSortOrder enforces, the difference cannot
            // overflow.
            return sortOrder - another.getSortOrder();
        }
    }

    /**
     * 获取ID
     *
     * @return 组件ID
     */
    public long getId() {
        return taskId;
    }

    /**
     * 设置排序位置序号
     *
     * @param order 排序位置
     */
    public void setSortOrder(int order) {
        // Zero is accepted. The constructor does not apply this check.
        if (order < 0) {
            throw new IllegalArgumentException("TASK SORT ORDER(" + order + ") CANNOT BE NEGATIVE!");
        }

        sortOrder = order;
    }

    /**
     * 设置每日目标
     *
     * @param goal 小目标
     */
    public void setDayGoal(long goal) {
        // A goal of zero is accepted. Negative values are rejected here, and likewise in
        // setLevelGoal and setAlarmCycle, but not in the constructor.
        if (goal < 0) {
            throw new IllegalArgumentException("DAY GOAL CANNOT BE NEGATIVE!");
        }

        dayGoal = goal;
    }

    /**
     * 设置收藏
     *
     * @param favorite 收藏
     */
    public void setFavorite(YesNoFlag favorite) {
        this.favorite = favorite;
    }

    /**
     * 设置隐藏属性
     * @param hidden 是否隐藏
     */
    public void setHidden(YesNoSwitch hidden) {
        this.hidden = hidden;
    }

    /**
     * 设置任务名称
     *
     * @param name 任务名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取任务名称
     *
     * @return 任务名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置任务颜色
     *
     * @param color 任务颜色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 设置最高目标限制
     *
     * @param goal 目标
     */
    public void setLevelGoal(long goal) {
        if (goal < 0) {
            throw new IllegalArgumentException("LEVEL GOAL CANNOT BE NEGATIVE!");
        }

        levelGoal = goal;
    }

    /**
     * 获取名称首字
     *
     * @return 名称首字
     */
    public String getInitial() {
        // A null or empty name yields an empty string instead of throwing.
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
    }

    /**
     * 设置提醒周期
     *
     * @param cycle 提醒周期
     */
    public void setAlarmCycle(long cycle) {
        if (cycle < 0) {
            throw new IllegalArgumentException("ALARM CYCLE CANNOT BE NEGATIVE!");
        }

        alarmCycle = cycle;
    }

    /**
     * Comparable is raw, so the cast throws ClassCastException for any non-Task argument.
     */
    @Override
    public int compareTo(Object o) {
        return compareOrder((Task) o);
    }

    /**
     * 获取日目标
     *
     * @return 目标
     */
    public long getDayGoal() {
        return dayGoal;
    }

    /**
     * 设置父ID
     *
     * @param groupId 父ID
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * 获取目标
     *
     * @return 目标
     */
    public long getLevelGoal() {
        return levelGoal;
    }

    /**
     * 比较两项是否相同
     *
     * @param another 另一项
     * @return True:相同,False:不同
     */
    @Override
    public boolean equals(Object another) {
        boolean is;

        // Equality uses taskId alone. Name, goals and order are ignored, matching hashCode.
        if (null == another || !(another instanceof Task)) {
            return false;
        } else {
            if (this == another) {
                is = true;
            } else {
                is = taskId == ((Task) another).getId();
            }

            return is;
        }
    }

    /**
     * 获取提醒周期
     *
     * @return 周期
     */
    public long getAlarmCycle() {
        return alarmCycle;
    }

    /**
     * 获取排序位次
     *
     * @return 排序位次
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 获取收藏标志
     *
     * @return 标志
     */

    public YesNoFlag getFavorite() {
        return favorite;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into an int the same way Long.hashCode does, so equal ids give
        // equal hashes.
        return (int) (taskId ^ (taskId >>> 32));
    }

    /**
     * 获取隐藏标志
     * @return 隐藏标志
     */
    public YesNoSwitch getHidden() {
        return hidden;
    }

    /**
     * 获取颜色 (t_color)
     *
     * @return 颜色
     */
    public int getColor() {
        return color;
    }

    /**
     * 获取父ID
     *
     * @return 父ID
     */
    public long getGroupId() {
        return groupId;
    }
}
