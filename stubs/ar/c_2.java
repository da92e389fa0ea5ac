// Stand-in for AdCampaign's base class from an outside library: empty.
package ar;

public class c_2 {
}
