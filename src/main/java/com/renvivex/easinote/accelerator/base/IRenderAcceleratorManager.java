package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;

import java.util.List;
import java.util.Map;

/**
 * Contract for render accelerators handed out by RenderAcceleratorManagerFactory. Boolean results
 * are meant to report success, but the default implementation ignores all arguments and mostly
 * returns true, so a true result alone does not prove anything was drawn. getCurrentStateCode is
 * the way to check how far initialization has progressed.
 */
public interface IRenderAcceleratorManager {

    /**
     * 初始化管理类，做对应初始化操作
     *
     * @param config 配置信息
     */
    boolean init(RenderAcceleratorManagerConfig config);

    /**
     * 初始化为橡皮擦模式
     *
     * @param width 正在使用画布的宽
     * @param heigh 正在使用画布的高
     */
    boolean initEraserMode(int width, int heigh);

    /**
     * 设置橡皮擦模式
     *
     * @param enable 是否使用橡皮擦用户图层
     * @param width  正在使用画布的宽
     * @param heigh  正在使用画布的高
     */
    boolean setEraserMode(Boolean enable, int width, int heigh);

    /**
     * 设置是否使用透明底
     *
     * @param enableTransparentMode true为做透明底
     */
    boolean setEnableTransparentMode(boolean enableTransparentMode);

    /**
     * 禁用绘制区域
     *
     * @param forbidRenderLocationList 禁用区域
     */
    boolean setForbidRenderLocation(List<Rect> forbidRenderLocationList);

    /**
     * 设置图层
     *
     * @param index  图片存放位置
     * @param width  图片的宽度
     * @param heigh  图片的高度
     * @param bitmap 图片
     */
    boolean setLayer(int index, int width, int heigh, Bitmap bitmap);

    /**
     * 重新设置已保存layer的索引
     *
     * @param oldIndex 旧index
     * @param newIndex 新index
     * @return 是否重新索引成功
     */
    boolean reIndexLayer(int oldIndex, int newIndex);

    /**
     * 设置layer该layer所属元素的实际大小
     *
     * @param index   该元素位置
     * @param mBounds 该layer所属元素大小
     * @return 是否设置成功
     */
    boolean setLayerRenderBounds(int index, Rect mBounds);

    /**
     * 回收layer
     *
     * @param index 要回收的layer索引
     * @return 是否回收成功
     */
    boolean recycleLayer(int index);

    /**
     * 数据准备好后是否可以渲染了
     *
     * @param renderable true 可以渲染，false 不可以
     */
    boolean setRenderable(boolean renderable);

    /**
     * 释放内存，做对应销毁操作
     */
    boolean destroy();

    /**
     * 获取当前状态码
     */
    StateCode getCurrentStateCode();

    /**
     * 渲染之前先清除某个区域
     *
     * @param renderRect 准备渲染的目的区域
     */
    boolean cleanWhenRender(Rect renderRect);

    /**
     * 是否锁屏
     *
     * @param needLock true为锁屏，false为解锁屏幕
     */
    boolean lockScreen(boolean needLock);

    /**
     * 获取上下文
     *
     * @return 返回上下文
     */
    Context getContext();

    /**
     * 给指定的player设置渲染区域
     *
     * @param player    指定的player
     * @param rect      渲染区域
     */
    boolean setRenderAreaForPlayer(int player, Rect rect);

    /**
     * 显示是否改变了
     */
    boolean isDisplayChanged();

    /**
     * 设置颜色矩阵
     */
    void setColorMatrix(final float[] cm);

    /**
     * 设置显示连接器信息
     */
    void setDisplayConnectorInfo(final List<Map<Object, Object>> displayConnectorInfo);

    /**
     * 设置连接类型
     *
     * @param connectType this connect type
     */
    void setConnectType(final int connectType);

    /**
     * 设置渲染区域改变的监听器
     *
     * @param onRenderChangedListener 监听器
     */
    void setOnRenderChangedListener(IOnRenderOccupierChanged onRenderChangedListener);

    /**
     * 图片一次性填充全部屏幕
     *
     * @param bp 位图
     */
    void drawBitmapToFullScreen(Bitmap bp);

    /**
     * 设置渲染的区域
     *
     * @param mRenderBounds 该区域
     */
    boolean setRenderBounds(Rect mRenderBounds);

    /**
     * 清除区域数据
     *
     * @param rect 清除区域
     */
    boolean clean(Rect rect);

    /**
     * 清除所有数据
     */
    boolean cleanAll();

    /**
     * 立即清除所有数据
     */
    boolean cleanAllImmediately();

    /**
     * 渲染指定区域
     *
     * @param area 渲染区域
     */
    boolean render(Rect area);

    /**
     * 渲染指定区域
     *
     * @param area 渲染区域
     */
    boolean render(Rect area, boolean withDoubleRefresh);

    /**
     * 准备渲染，如果有必要的话，执行某些操作
     */
    boolean prepareToRender();

    /**
     * 结束渲染
     */
    boolean finishRender();

    /**
     * 渲染橡皮擦区域
     *
     * @param renderRect 渲染区域
     * @param checkLimitRect 限制检查区域
     */
    boolean renderEraser(Rect renderRect, Rect checkLimitRect);
}
