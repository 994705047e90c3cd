/*
 * Pairs an account number with an optional nickname for display in a list; toString returns the
 * nickname when it is neither null nor empty, and otherwise the account number, which may itself
 * be null.
 */
package com.evvetia.tradehawk.accountview;

import org.apache.commons.lang3.StringUtils;

public class AccountNickNameDto {
	
	private String accountNumber;
	
	private String nickName;
	
	

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getNickName() {
		return nickName;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	
	
	
	
    @Override
    public String toString() {
        // Display the nickname in the combo box, falling back to the account number
        if (StringUtils.isNotEmpty(nickName))
            return nickName;
        
        return accountNumber;
    }
	

}
