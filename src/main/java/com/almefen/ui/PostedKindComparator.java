/*
 * Orders channels by newsNum, highest first: for 2 and 5, compare returns 3, which puts the 5
 * first.
 */
package com.almefen.ui;

import selnotia.pindao.PindaoInfo2;

import java.util.Comparator;

/**
 * 今日新帖多的频道排前面。
 */
class PostedKindComparator implements Comparator<PindaoInfo2> {
	final PostedActivity activity;

	PostedKindComparator(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(PindaoInfo2 p1, PindaoInfo2 p2) {
		return p2.newsNum - p1.newsNum;
	}
}
