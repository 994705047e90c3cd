/*
 * Keeps a polled copy of the broker positions for the selected account and posts dispatcher
 * messages when positions appear, change or close. loadData seeds the shared static map from the
 * API and starts a background thread whose loop calls checkChangesForAccountPositions once per
 * refresh interval. That method matches each fetched position to a stored one by id, compares them
 * with PositionComparator, then replaces the stored list. An account-change message reloads
 * everything under the same lock the loop uses, and isSwitchAccount holds back new and changed
 * notifications during the switch.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.OEvvetiaAccountPositions_Rec;
import com.evvetia.tradehawk.evvetiaApi.accountData.positions.Position;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TradePositionActivities implements IDispachMessages {

	/**
	 * Static, so every instance and the static getters share it; it is keyed by account number.
	 */
	private static Map<String, List<TradeHawkPosition>> accountPositions = new ConcurrentHashMap<String, List<TradeHawkPosition>>();
	private static final String EMPTY_STRING = "";
	private volatile boolean isSwitchAccount = false;
	/**
	 * Lock shared by the polling loop and onNewMessage so that an account switch and a poll never
	 * overlap.
	 */
	private Object obj = new Object();

	public TradePositionActivities() {
		// Registers the listener so that MSG_ACCT_CHANGE_ACCOUNT reaches onNewMessage.
		Util.messageDispacher.addListener(this);
	}
	
	TradePositionRunnable tradePositionRunnable = null;
	Thread tradePositionThread = null;
	
	/**
	 * This field belongs to the outer instance, so every runnable started by this object reads and
	 * writes the same flag.
	 */
	private volatile boolean threadRun = true;
	
	/**
	 * Field initializers run before the constructor body, so the account comes from the user
	 * settings that exist when the object is built.
	 */
	String accountNumber = Util.userSettings.getBrokerInfo().getAccount();

	class TradePositionRunnable implements Runnable {

		@Override
		public void run() {
			// The interval is read once, so a changed setting takes effect only when a new thread
			// is started.
			long interval = Util.userSettings.getBrokerInfo().getPositionsRefreshInterval();
			threadRun = true;
			while (threadRun) {
				try {
					// While a switch is in progress the poll is skipped and the flag is cleared,
					// so polling resumes on the next pass.
					if (!isSwitchAccount) {
						synchronized (obj) {
							checkChangesForAccountPositions();
						}
					}
					if (isSwitchAccount) {
						isSwitchAccount = false;
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
				// sleep for the configured refresh interval
				try {
					// intervalSleep swallows interruption, so this catch only fires for other
					// failures, such as a negative interval rejected by Thread.sleep, and that
					// ends the loop.
					intervalSleep(interval);
				} catch (Exception e) {
					e.printStackTrace();
					threadRun = false;
				}
			}
		}
	}

	public void loadData() {
		// Set first so a poll already in progress sends no new or changed notifications while the
		// data is reloaded.
		isSwitchAccount = true;
		if (tradePositionThread != null) {
			// Interrupting only cuts the old thread's sleep short; the loop stops because
			// threadRun is false.
			tradePositionThread.interrupt();
			threadRun = false;
			tradePositionRunnable = null;
		}
		// Clears every account's entry, not just the current one.
		accountPositions.clear();
		CopyOnWriteArrayList<TradeHawkPosition> userPositions = new CopyOnWriteArrayList<TradeHawkPosition>();		
		OEvvetiaAccountPositions_Rec positions = PositionsUtil.API.getAccountPositions(accountNumber);
		// A null record, container or list yields an empty list, so the seed list can be empty but
		// never null.
		List<Position> positionList  = positions==null || positions.getPositions()==null || positions.getPositions().getPosition()==null ? new ArrayList<Position>() : positions.getPositions().getPosition();
		for (Position position: positionList) {
			TradeHawkPosition tradeHawkPosition = new TradeHawkPosition();
			tradeHawkPosition.setPosition(position);
			userPositions.add(tradeHawkPosition);			
		}
		accountPositions.put(accountNumber, userPositions);
		
		tradePositionRunnable = new TradePositionRunnable();
		tradePositionThread = new Thread(tradePositionRunnable);
		tradePositionThread.setName("Position Manager");
		tradePositionThread.start();
	}

	/**
	 * Compare current copy of account tradeHawkPosition with tradeHawkPosition
	 * returned by evvetia account tradeHawkPosition
	 */
	public synchronized void checkChangesForAccountPositions() {
		// A null result means nothing is stored for the current account yet.
		List<TradeHawkPosition> userPositions =  getAccountPositions(accountNumber);
		if (userPositions == null) {
			userPositions = new ArrayList<TradeHawkPosition>();
			// The shared map is replaced by a fresh one that holds only this account's empty list.
			accountPositions = new ConcurrentHashMap<String, List<TradeHawkPosition>>();
			accountPositions.put(accountNumber,userPositions);
		}
		OEvvetiaAccountPositions_Rec positions = PositionsUtil.API.getAccountPositions(accountNumber);
		if (positions != null) {
			// Positions are processed only when the API returns a record; with a null record the
			// stored list is put back unchanged.
			List<Position> positionList = positions.getPositions()==null || positions.getPositions().getPosition()==null ? new ArrayList<Position>() : positions.getPositions().getPosition();
			if (positionList != null) {
				for (Position position : positionList) {
					TradeHawkPosition existingPosition = getExistingPosition(position, userPositions);
					if (existingPosition == null) {
						TradeHawkPosition tradeHawkPosition = new TradeHawkPosition();
						tradeHawkPosition.setPosition(position);
						userPositions.add(tradeHawkPosition);						
						if (!isSwitchAccount)
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_NEW_POSITION, positionMessage(tradeHawkPosition));
					} else {
						// compare positions and fire changes
						PositionComparator positionComparator = new PositionComparator();
						// A fresh comparator is used for each position because it records the
						// names of the differing getters.
						if (checkForChanges(position, existingPosition.getPosition(), positionComparator)) {
							existingPosition.setPosition(position);
							if (!isSwitchAccount)
								Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_POSITION_CHANGED, positionMessage(existingPosition));
						}
					}
				}
			}
			// An empty fetch while positions were held posts MSG_POSITION_CHANGED with null data.
			if (positionList ==null || (positionList!=null && positionList.size()==0)) {
				if (userPositions.size() >0)
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_POSITION_CHANGED, null);
			}

			userPositions = getAccountPositions(accountNumber);
			// Run for its side effect: isUserPositionFound posts MSG_POSITION_CLOSED for each
			// stored position whose id is missing from the fetch. Closed messages are sent even
			// during a switch.
			userPositions = userPositions.stream().filter(tradeHawkPosition -> isUserPositionFound(tradeHawkPosition, positionList)).collect(Collectors.toList());
			// The stored list is then rebuilt purely from the fetched positions, wrapped in new
			// TradeHawkPosition objects.
			userPositions = new ArrayList<TradeHawkPosition>();
			for (Position position: positionList) {
				TradeHawkPosition tradeHawkPosition = new TradeHawkPosition();
				tradeHawkPosition.setPosition(position);
				userPositions.add(tradeHawkPosition);			
			}
		}
		accountPositions.put(accountNumber, userPositions);
		// Clearing the flag here lets the next poll notify normally.
		if (isSwitchAccount)
			isSwitchAccount = false;
	}

	private boolean isUserPositionFound(TradeHawkPosition tradeHawkPosition, List<Position> positionList) {
		// Matches by id with equals. For example, stored id 42 with fetched ids 41 and 43 gives
		// null, so a closed message is sent.
		Position latestPosition = positionList.stream() // look for the existing position among the latest positions
				.filter(position -> position.getId().equals(tradeHawkPosition.getPosition().getId())).findAny()
				.orElse(null);
		if (latestPosition == null) {
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_POSITION_CLOSED, positionMessage(tradeHawkPosition));
		}
		return latestPosition != null;
	}

	public static synchronized Map<String, List<TradeHawkPosition>> getAccountPositionsMapByUnderlying() {
		List<TradeHawkPosition> userPositions;
		// Takes the list of whichever entry the map iterates first; an empty map gives an empty
		// list.
		if (accountPositions != null && accountPositions.size() > 0)
			userPositions = accountPositions.values().stream().findFirst().get();
		else
			userPositions = new ArrayList<TradeHawkPosition>();
		// Positions with a null symbol are dropped, and the rest are grouped by the stock symbol
		// Util derives from each position symbol.
		return userPositions.stream().filter(position -> position.getPosition().getSymbol()!=null)
				.collect(Collectors.groupingBy(position -> Util.getStockSymbol(position.getPosition().getSymbol())));
	}
	
	public static synchronized Map<String, List<TradeHawkPosition>> getSymbolwiseAccountPositions() {
		List<TradeHawkPosition> userPositions;
		if (accountPositions != null && accountPositions.size() > 0)
			userPositions = accountPositions.values().stream().findFirst().get();
		else
			userPositions = new ArrayList<TradeHawkPosition>();
		return userPositions.stream().filter(position -> position.getPosition().getSymbol()!=null)
				.collect(Collectors.groupingBy(position -> position.getPosition().getSymbol()));
	}

	public static synchronized TradeHawkPosition getAccountPositionBySymbol(String symbol) {
		List<TradeHawkPosition> userPositions;
		if (accountPositions != null && accountPositions.size() > 0)
			userPositions = accountPositions.values().stream().findFirst().get();
		else
			userPositions = new ArrayList<TradeHawkPosition>();
		// An empty or null symbol returns null without scanning the positions.
		return StringUtils.isEmpty(symbol) ? null : userPositions.stream().filter(
				position -> (symbol.equals(position.getPosition().getSymbol()))).findAny().orElse(null);
	}
	
	public static synchronized List<TradeHawkPosition> getAccountOptionPositionsBySymbol(String symbol) {
		List<TradeHawkPosition> userPositions;
		if (accountPositions != null && accountPositions.size() > 0)
			userPositions = accountPositions.values().stream().findFirst().get();
		else
			userPositions = new ArrayList<TradeHawkPosition>();
		return userPositions.stream().filter(
				position -> (checkOptionalSymbol(symbol,position.getPosition().getSymbol()))).collect(Collectors.toList());
	}

	public static synchronized boolean checkOptionalSymbol(String symbol, String positionSymbol) {
		// The symbol is followed by six digits, one character from the class C, P or a pipe, then
		// any digits. For example, with symbol XYZ the text XYZ123456C100 matches, but
		// XYZ12345C100 does not.
		Pattern optionalSymbolPattern = Pattern.compile(symbol + "\\d{6}[C|P][0-9]*");
		return optionalSymbolPattern.matcher(positionSymbol).matches();
	}

	public static synchronized TradeHawkPosition getAccountPositionByOrderId(Long positionId) {
		List<TradeHawkPosition> userPositions;
		if (accountPositions != null && accountPositions.size() > 0)
			userPositions = accountPositions.values().stream().findFirst().get();
		else
			userPositions = new ArrayList<TradeHawkPosition>();
		// Returns the first position whose id equals the argument, or null if none matches.
		return userPositions.stream()
				.filter(position -> (positionId.equals(position.getPosition().getId()))).findAny()
				.orElse(null);
	}

	private boolean checkForChanges(Position position, Position existingPosition, PositionComparator positionComparator) {
		// The comparator returns 0 only when every getter's value is equal or both values are
		// null.
		if (positionComparator.compare(position, existingPosition) == 0)
			return false;
		return true;
	}

	private String positionMessage(TradeHawkPosition latestPosition) {
		try {
			// Serialized with the API client's mapper; on failure the message body is the empty
			// string.
			return PositionsUtil.API.getMapper().writeValueAsString(latestPosition);
		} catch (JsonProcessingException e) {
		}
		return EMPTY_STRING;
	}

	private TradeHawkPosition getExistingPosition(Position position,List<TradeHawkPosition> userPositions) {
		for (TradeHawkPosition userPosition : userPositions) {
			// A linear scan; the first stored position with an equal id wins.
			if (userPosition.getPosition().getId().equals(position.getId())) {
				return userPosition;
			}
		}
		return null;
	}
		
	/**
	 * Current positions held for the given account
	 * @param account
	 * @return
	 */
	private List<TradeHawkPosition> getAccountPositions(
			String account) {
		// Returns null when nothing is stored for the account; checkChangesForAccountPositions
		// handles that case.
		return accountPositions.get(account);
	}

	
	private void intervalSleep(long interval) {
		try {
			// An interrupt ends the sleep early and is ignored, so the caller carries on looping
			// unless threadRun was cleared.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
		}
	}

	public static void main(String[] args) {
		// The constructor registers the listener, and loadData starts the polling thread, which
		// keeps running after main returns.
		TradePositionActivities tradePositionActivities = new TradePositionActivities();
		tradePositionActivities.loadData();
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_CHANGE_ACCOUNT) {
			// The lock makes the reload wait for any poll in progress.
			synchronized (obj) {
				// The message data carries the new account number.
				accountNumber = item.getData();
				loadData();
				// Sent after the reload so that listeners read the new account's positions.
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ACCT_POSITIONS_REFRESH,null);
			}
		}
	}

}
