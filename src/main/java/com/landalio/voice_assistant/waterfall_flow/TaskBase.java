package com.landalio.voice_assistant.waterfall_flow;

/**
 * 瀑布流任务的基类（ContentTask、ContentFootTask）。
 */
public class TaskBase {
}
