module top (
	input  logic       clk,
	input  logic       rst,
	input  logic [7:0] x,
	input  logic [7:0] y,
	output logic [8:0] z,
	output logic [3:0] count
);
	alu #(.WIDTH(8)) u_alu (
		.clk(clk),
		.op_a(x),
		.op_b(y),
		.result(z)
	);

	counter u_counter (
		.clk(clk),
		.rst(rst),
		.count(count)
	);

	property p_no_overflow;
		@(posedge clk) disable iff (rst) z < 9'h1FF;
	endproperty
	a_no_overflow: assert property (p_no_overflow);
endmodule
