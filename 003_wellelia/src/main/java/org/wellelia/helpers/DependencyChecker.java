/*
 * Coordinates worker threads through one monitor, this object. Info readers, keyed by info id, and
 * option changers, keyed by integer id, are registered with a two-flag status of {done, failed}. A
 * thread that needs results calls a check method, which blocks in wait() until each required entry
 * has either flag set. endRunnable or errorRunnable records the outcome, and notifyAll() wakes
 * every waiter so it re-tests its condition. An info id must be registered with setDependency
 * before a check names it.
 */
package org.wellelia.helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.wellelia.ErrorLogger;
import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.optionfilechanger.OptionFileChanger;

public class DependencyChecker {
  /**
   * Info id to {done, failed}. Index 0 is true once the reader finished, or if it was already read
   * when registered. Index 1 is true once it failed.
   */
  private Map<String, Boolean[]>      dependenciesMap = new HashMap<String, Boolean[]>();
  private Map<Integer, Boolean[]>     optionDepMap    = new TreeMap<Integer, Boolean[]>();
  private List<Integer>               optionIds       = new ArrayList<Integer>();

  /**
   * Checks the entries in order and stops at the first unregistered id with an IOException. It
   * returns normally whether a dependency finished or failed, so the caller is not told which.
   */
  public synchronized void checkInfoDependencies( ConnectionFileChanger mCon) throws IOException {
    for( String iString : mCon.getInfoDependencies()) {
      if( this.dependenciesMap.get( iString) == null) {
        throw new IOException( "can't find InfoReader: " + iString);
      } else {
        // Like the other overloads, waits until the dependency either finished or failed.
        while( ( this.dependenciesMap.get( iString)[0] != true) && ( this.dependenciesMap.get( iString)[1] != true)) {
          try {
            this.wait();
          } catch( InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that wait() cleared before turning the interruption into
            // an IOException.
            Thread.currentThread().interrupt();
            throw new IOException( e);
          }
        }
      }
    }
  }

  public synchronized void checkInfoDependencies( InfoReader mInfoReader) throws IOException {
    for( String iString : mInfoReader.getDependencies()) {
      if( this.dependenciesMap.get( iString) == null) {
        throw new IOException( "can't find InfoReader: " + iString);
      } else {
        // This is a loop, not a single wait, because notifyAll() also wakes the thread for
        // unrelated entries, and wait() may return spuriously.
        while( ( this.dependenciesMap.get( iString)[0] != true) && ( this.dependenciesMap.get( iString)[1] != true)) {
          try {
            this.wait();
          } catch( InterruptedException e) {
            ErrorLogger.getInstance().logError( this.getClass().toString(), "checkInfoDependencies", "UNKNOWN", e);
            Thread.currentThread().interrupt();
            throw new IOException( e);
          }
        }
      }
    }
  }

  public synchronized void checkInfoDependencies( OptionFileChanger mOption) throws IOException {
    for( String iString : mOption.getInfoDependencies()) {
      if( this.dependenciesMap.get( iString) == null) {
        throw new IOException( "can't find InfoReader: " + iString);
      } else {
        while( ( this.dependenciesMap.get( iString)[0] != true) && ( this.dependenciesMap.get( iString)[1] != true)) {
          try {
            this.wait();
          } catch( InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new IOException( e);
          }
        }
      }
    }
  }

  /**
   * Waits for every registered option with a lower id than this one, in ascending id order since
   * the map is a TreeMap. Returns true if any lower option failed, or if the wait is interrupted.
   */
  public synchronized boolean checkOptionPriority( OptionFileChanger mOption) {
    Integer iD = mOption.getId();
    Iterator<Integer> iInt = this.optionDepMap.keySet().iterator();
    boolean error = false;
    while( iInt.hasNext()) {
      Integer nInt = iInt.next();
      if( nInt.intValue() < iD.intValue()) {
        while( ( this.optionDepMap.get( nInt)[0] != true) && ( this.optionDepMap.get( nInt)[1] != true)) {
          try {
            this.wait();
          } catch( InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return true;
          }
        }
        // This line is reached only after the lower option has settled, so its failed flag is ORed
        // in. The method still waits on the remaining lower ids after an error.
        error = error || this.optionDepMap.get( nInt)[1];
      }
    }
    return error;
  }

  public synchronized void endRunnable( InfoReader mInfoReader) {
    // Stores a fresh {done, not failed} array. The notifyAll() call wakes every blocked check
    // method.
    Boolean[] bArray = new Boolean[] {true, false};
    this.dependenciesMap.put( mInfoReader.getInfoId(), bArray);
    this.notifyAll();
  }

  public synchronized void endRunnable( OptionFileChanger mOption) {
    Boolean[] bArray = new Boolean[] {true, false};
    this.optionDepMap.put( mOption.getId(), bArray);
    this.notifyAll();
  }

  public synchronized void errorRunnable( InfoReader mInfoReader) {
    // A failure also releases waiters, because the wait loops end when either flag is set.
    Boolean[] bArray = new Boolean[] {false, true};
    this.dependenciesMap.put( mInfoReader.getInfoId(), bArray);
    this.notifyAll();
  }

  public synchronized void errorRunnable( OptionFileChanger mOption) {
    Boolean[] bArray = new Boolean[] {false, true};
    this.optionDepMap.put( mOption.getId(), bArray);
    this.notifyAll();
  }

  public synchronized Boolean isUsed( String sInfo) {
    // sInfo must be registered. Otherwise get returns null, and indexing it throws
    // NullPointerException.
    return this.dependenciesMap.get( sInfo)[0];
  }

  public synchronized void resetRunnable( InfoReader mInfoReader) {
    // Clears only the failed flag and does not notify. An unregistered reader is ignored. An entry
    // that was {false, true} becomes pending again, so later checks wait for it.
    Boolean[] bArray = this.dependenciesMap.get( mInfoReader.getInfoId());
    if( bArray != null) {
      bArray[1] = false;
      this.dependenciesMap.put( mInfoReader.getInfoId(), bArray);
    }
  }

  public synchronized void setDependency( InfoReader info) {
    // A reader that was already read starts as done, so checks on it do not block. The reader is
    // handed this checker.
    Boolean bArray[] = {info.isRead(), false};
    this.dependenciesMap.put( info.getInfoId(), bArray);
    info.setDependencyChecker( this);
  }

  public synchronized void setDependency( OptionFileChanger option) {
    Boolean bArray[] = {option.isUsed(), false};
    this.optionDepMap.put( option.getId(), bArray);
  }

  public synchronized void unsetDependency( InfoReader info) throws IOException {
    if(this.dependenciesMap.remove( info.getInfoId()) == null){
      throw new IOException("DependencyChecker: unsetDependency: InfoKey " + info.getInfoId() + " not found");
    }
  }

  public synchronized void unsetDependency( OptionFileChanger option) throws IOException {
    if( this.optionDepMap.remove( option.getId()) == null){
      throw new IOException("DependencyChecker: unsetDependency: InfoKey " + option.getOptionId() + " not found");
    }
  }

}
