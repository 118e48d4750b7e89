/*
 * Runs every new notification event through one process-wide pipeline: pre filters, then a main
 * filter, then post filters, with each stage handed the previous stage's result. The main filter
 * starts as a fixed chain of six stages, and keyword and package filters are added to that chain
 * later. A string owner lets one caller claim the dispatcher until it releases it.
 */
package com.yf.gattlib.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NotificationDispatcher implements NotificationFilter {

	private String owner = "default";
	private final List<NotificationFilter> preFilters = new CopyOnWriteArrayList<>();
	private NotificationFilter mainFilter;
	private final List<NotificationFilter> postFilters = new CopyOnWriteArrayList<>();

	private NotificationDispatcher() {

		// Stages run in insertion order, so duplicate suppression sees only events that have
		// already passed the first three stages.
		FilterChain chain = new FilterChain();
		chain.addFilter(new EntryFilter());
		chain.addFilter(new EarlyStageFilter());
		chain.addFilter(new MidStageFilter());
		chain.addFilter(new DuplicateFilter());
		chain.addFilter(new LateStageFilter());
		chain.addFilter(new ClosingFilter());

        setMainFilter(chain);

	}

	private static final class SingletonHolder {
		static final NotificationDispatcher instance = new NotificationDispatcher();
	}

	public static NotificationDispatcher getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Post filters run after the main chain, and a filter already in the list is not added twice.
	 */
	public void addFilter(NotificationFilter filter) {
		if (null != filter && !postFilters.contains(filter)) {
			postFilters.add(filter);
		}

	}

	public void removeFilter(NotificationFilter filter) {
		if (null != filter) {
			postFilters.remove(filter);
		}

	}

	/**
	 * 追加关键字过滤器
	 */
	public void addKeywordFilter(String[] badWords) {
		// The keyword filter is appended after the last stage, and nothing happens if
		// setMainFilter has replaced the chain with a filter that is not a chain.
		if (mainFilter instanceof FilterChain) {
			FilterChain fc = (FilterChain) mainFilter;
			ContentFilter cf = new ContentFilter();
			cf.setBlockedKeywords(badWords);
			fc.addFilter(cf);
		}
	}

	/**
	 * 追加包名过滤器
	 */
	public void addPackageFilter(String[] allowedPackages) {
		// The allowed list is static and shared; the new filter goes to index 0, so it runs before
		// every other chain stage.
		if (mainFilter instanceof FilterChain) {
			FilterChain fc = (FilterChain) mainFilter;
			PackageFilter.setAllowedPackages(allowedPackages);
			fc.insertFilter(0, new PackageFilter());
		}
	}

	/**
	 * 准备开始处理，获取管理使用权
	 * 
	 * @param who
	 * @return 是否成功获取使用权
	 */
	public boolean tryClaim(String who) {
		// A claim succeeds while the owner is still the default value, or when the same caller
		// claims again; release resets it.
		if ("default".equals(owner)) {
			owner = who;
			return true;
		} else if (owner.equals(who)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理完毕，释放管理权
	 */
	public void release() {
		owner = "default";
	}

	public void setMainFilter(NotificationFilter mainFilter) {
		this.mainFilter = mainFilter;
	}

	public NotificationEvent newEvent(NotifySource source) {
		return newEvent(source, "");
	}

	public NotificationEvent newEvent(NotifySource source, int type) {
		return newEvent(source, "", type);
	}

	public NotificationEvent newEvent(NotifySource source, String content) {
		return newEvent(source, content, 0);
	}

	public NotificationEvent newEvent(NotifySource source, String content, int type) {
		NotificationEvent e = new NotificationEvent();
		e.content = content;
		e.source = source;
		e.type = type;
		return filter(e);
	}

	@Override
	public NotificationEvent filter(NotificationEvent e) {
		for (NotificationFilter filter : preFilters) {
			if (filter != null) {
				e = filter.filter(e);
			}
		}
		if (mainFilter != null) {
			e = mainFilter.filter(e);
		}
		for (NotificationFilter filter : postFilters) {
			if (filter != null) {
				e = filter.filter(e);
			}
		}
		return e;
	}

}
