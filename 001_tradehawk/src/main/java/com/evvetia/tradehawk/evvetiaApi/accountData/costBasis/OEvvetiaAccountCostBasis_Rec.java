/*
 * Jackson root object for a cost-basis response: its only property, "gainloss", holds a Gainloss
 * whose list carries the closed positions, and it is omitted from serialized output while null.
 */
package com.evvetia.tradehawk.evvetiaApi.accountData.costBasis;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "gainloss" })
public class OEvvetiaAccountCostBasis_Rec {

	@JsonProperty("gainloss")
	private Gainloss gainloss;

	@JsonProperty("gainloss")
	public Gainloss getGainloss() {
		return gainloss;
	}

	@JsonProperty("gainloss")
	public void setGainloss(Gainloss gainloss) {
		this.gainloss = gainloss;
	}

}
