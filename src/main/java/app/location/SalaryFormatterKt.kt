/*
 * Top-level shortcut that forwards to SalaryFormatter.formatSalary unchanged.
 */
package app.location

import app.salary.Salary

fun formatSalary(salary: Salary?, salaryFormatter: SalaryFormatter, countryCode: String) =
    salaryFormatter.formatSalary(salary, countryCode)
