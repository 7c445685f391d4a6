package it.pisa.seldelor.report;

/**
 * Has only the no-argument constructor and holds no state.
 */
public class ReportConnection
{
/**
 * Constructor for the ReportConnection object
 */
public ReportConnection()
{
}
}
