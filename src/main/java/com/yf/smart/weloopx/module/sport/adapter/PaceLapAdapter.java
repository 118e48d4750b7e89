package com.yf.smart.weloopx.module.sport.adapter;

import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;

import java.util.List;

/**
 * The lap list of the run detail screen; rows as PaceCircleAdapter.
 */
public class PaceLapAdapter extends PaceCircleAdapter {

    public PaceLapAdapter(List<PaceCircleEntity> circles, int mode) {
        super(circles, mode);
    }
}
